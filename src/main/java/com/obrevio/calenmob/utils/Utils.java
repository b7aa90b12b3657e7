/*
 * Collects small stateless helpers used across the app. They cover density conversion, preference
 * reads, a default-calendar check with a recovery dialog, and the styling of event views. They
 * also move all-day midnights between UTC and a zone, format date ranges in the home zone, and
 * build strings for search and Flurry. Preferences always come from the <package>_preferences file
 * in multi-process mode, the same file the other helpers read.
 */
package com.obrevio.calenmob.utils;

import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.activity.AddCalenActivity;
import com.obrevio.calenmob.view.TextViewBorder;
import com.obrevio.calenmobfree.R;

/**
 * Shared helpers of the screens, widgets and services.
 */
public class Utils {

	public static int dp2px(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25 + 0.5, which
		// becomes 8.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static SharedPreferences getSp(Context context) {
		// MODE_MULTI_PROCESS makes the file be checked again, so changes written by another
		// process are picked up.
		return context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_MULTI_PROCESS);
	}

	/**
	 * True when preferences_default_calendar holds the id of an existing calendar the user may
	 * write to (access level 500 = contributor or above). Otherwise a dialog offers to add a
	 * calendar, which AddCalenActivity then stores as the default, and false is returned.
	 */
	public static boolean getCalenState(final Activity activity) {
		String id = getSp(activity).getString("preferences_default_calendar", "");
		Cursor cur = null;
		try {
			// Only _ID is fetched, because whether a row exists is the answer.
			cur = activity.getContentResolver().query(Calendars.CONTENT_URI,
					new String[] { Calendars._ID }, Calendars._ID + "=? AND "
							+ Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
					new String[] { Long.parseLong(id) + "",
							Calendars.CAL_ACCESS_CONTRIBUTOR + "" }, null);
			if (cur != null && cur.moveToFirst()) {
				// The cursor is still closed by finally after this return.
				return true;
			}
		} catch (Exception e) {
			// an empty or unparsable id, or no provider: no usable default calendar
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// The dialog does not block: false is returned at once, before the user answers, and
		// cancel only closes it.
		new AlertDialog.Builder(activity).setMessage(R.string.no_default_calen_message)
				.setNegativeButton(R.string.cancel_label, null)
				.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, AddCalenActivity.class);
						intent.putExtra("insert_database", true);
						activity.startActivity(intent);
					}
				}).show();
		return false;
	}

	/**
	 * A new event view styled by setTVB.
	 */
	public static TextViewBorder getTVB(Activity activity, DOEvent d, int textColor) {
		TextViewBorder tvb = new TextViewBorder(activity);
		setTVB(tvb, activity, d, textColor);
		return tvb;
	}

	/**
	 * Styles an event view: the event colour (the calendar colour when the event has none) as a
	 * translucent fill, stronger for all-day and multi-day events; square corners on the side where
	 * the event goes on from the day before (is_pre) or into the next (is_next); an unanswered
	 * invitation gets only a faint fill and a border in the colour. The tag is the title.
	 */
	public static void setTVB(TextViewBorder tvb, Activity activity, DOEvent d, int textColor) {
		// A null event colour counts as none.
		int color = d.getEventColor() == null ? 0 : d.getEventColor();
		if (color != 0) {
			// Both the event colour and the calendar colour go through EditEventHelper's display
			// mapping before use.
			color = EditEventHelper.getEventColor2Show(activity, color, 0);
		} else {
			color = EditEventHelper.getCalenColor2Show(activity, d.getCalendar_color(), 0);
		}
		boolean guested = getIsBeGuested(activity, d);
		boolean isLong = d.getAllDay() == 1 || d.getKuaday() > 1 || d.getIs_pre() == 1
				|| d.getIs_next() == 1;
		// Alpha out of 255: 0x22 (34) for an unanswered invitation, 0x99 (153) for all-day or
		// multi-day parts, and 0x55 (85) for short timed events.
		int alpha = guested ? 0x22 : (isLong ? 0x99 : 0x55);
		float r = dp2px(activity, 3);
		float left = d.getIs_pre() == 1 ? 0 : r;
		float right = d.getIs_next() == 1 ? 0 : r;
		GradientDrawable bg = new GradientDrawable();
		// Replaces the top byte with the alpha, so 0xFF3366CC with alpha 0x99 gives 0x993366CC.
		bg.setColor((color & 0x00FFFFFF) | (alpha << 24));
		// The radius pairs run top-left, top-right, bottom-right, bottom-left, so is_pre squares
		// the left side and is_next the right.
		bg.setCornerRadii(new float[] { left, left, right, right, right, right, left, left });
		setBackgroundOfVersion(tvb, bg);
		tvb.setColor(guested, activity, color, true);
		tvb.setTextColor(textColor);
		// A null or empty title is replaced by the no-title label.
		tvb.setTag(d.getTitle() == null || d.getTitle().equals("") ? activity
				.getString(R.string.no_title_label) : d.getTitle());
	}

	/**
	 * True when the user is invited to the event and has not answered yet, the state the widgets
	 * draw with the "not responded" chip.
	 */
	public static boolean getIsBeGuested(Context context, DOEvent d) {
		return d.getSelfAttendeeStatus() == Attendees.ATTENDEE_STATUS_INVITED;
	}

	@SuppressWarnings("deprecation")
	public static void setBackgroundOfVersion(View v, Drawable d) {
		// setBackground exists from API 16 on; older devices use the deprecated setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(d);
		} else {
			v.setBackgroundDrawable(d);
		}
	}

	/**
	 * All-day events are stored at UTC midnight: returns the midnight of the same date in tz.
	 * recycle may be null.
	 */
	public static long convertAlldayUtcToLocal(Time recycle, long utcTime, String tz) {
		// For example, 2024-03-10 00:00 UTC with tz "America/New_York" gives midnight of March 10
		// in New York, which is 05:00 UTC.
		return moveMidnight(utcTime, TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone(tz));
	}

	/**
	 * The reverse of convertAlldayUtcToLocal: the midnight in tz of a date, as UTC midnight.
	 */
	public static long convertAlldayLocalToUTC(Time recycle, long localTime, String tz) {
		return moveMidnight(localTime, TimeZone.getTimeZone(tz), TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Reads millis' calendar date in the from zone and returns midnight of that date in the to
	 * zone, dropping the time of day.
	 */
	private static long moveMidnight(long millis, TimeZone from, TimeZone to) {
		GregorianCalendar f = new GregorianCalendar(from);
		f.setTimeInMillis(millis);
		GregorianCalendar t = new GregorianCalendar(to);
		// clear() zeroes every time field, so the result is exactly midnight.
		t.clear();
		t.set(f.get(GregorianCalendar.YEAR), f.get(GregorianCalendar.MONTH),
				f.get(GregorianCalendar.DAY_OF_MONTH));
		return t.getTimeInMillis();
	}

	/**
	 * DateUtils.formatDateRange in the home time zone (preferences_home_tz).
	 */
	public static String formatDateRange(Context context, long startMillis, long endMillis, int flags) {
		StringBuilder sb = new StringBuilder(50);
		// The home zone id is passed so the range shows in home time rather than the device zone.
		return DateUtils.formatDateRange(context, new Formatter(sb, Locale.getDefault()),
				startMillis, endMillis, flags, getTimeZone(context)).toString();
	}

	/**
	 * Authority of CalendarRecentSuggestionsProvider, as declared in the manifest.
	 */
	public static String getSearchAuthority(Context context) {
		return context.getPackageName() + ".CalendarRecentSuggestionsProvider";
	}

	/**
	 * Prefix of the error messages sent to Flurry: app version, device and Android version.
	 */
	public static String getErrorMessage2Flurry(Context context) {
		String version = "";
		try {
			// If the lookup fails, the version stays empty and the prefix starts with "v ".
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "v" + version + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + ": ";
	}

	/**
	 * Flurry event of a tap on a pro-only feature; source tells the screen ("2" = event editor).
	 */
	public static String getFree2Pro2Flurry(Context context, String source) {
		// For example, source "2" gives "2_FREE2PRO".
		return source + "_FREE2PRO";
	}

	/**
	 * The home time zone id (preferences_home_tz), read as every screen reads it.
	 */
	public static String getTimeZone(Context context) {
		// Returns an empty string when the preference is unset.
		return getSp(context).getString("preferences_home_tz", "");
	}
}
