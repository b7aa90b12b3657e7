/*
 * Gathers stateless helpers for the event editor and views: lookups between stored and shown
 * colours, reminder slot visibility and labels, index conversions for the availability and privacy
 * lists, attendee address parsing, and building or saving a one-hour event. Colour, reminder and
 * index helpers read resources or preferences through the given context or the application
 * instance. The save path hands its values to EventDataBaseHelper, which does the provider insert.
 */
package com.obrevio.calenmob.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.View;
import android.widget.TextView;

import com.fourmob.chip.Rfc822Validator;
import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.DataObject.DOReminder;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.activity.EditEventActivity;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the event editor. The colour methods map between the colour stored in the provider
 * (R.array.*_rgb_befor) and the colour shown for it (R.array.*_rgb_after_nonallday), by index of
 * the two aligned arrays; a colour found in neither array is returned unchanged. The last
 * argument (0 for lists and widgets, 1 for agenda chips) selects no other palette.
 */
public class EditEventHelper {

	public static int getEventColor2Show(Context context, int color, int type) {
		return mapColor(context, R.array.event_rgb_befor, R.array.event_rgb_after_nonallday, color);
	}

	public static int getCalenColor2Show(Context context, int color, int type) {
		return mapColor(context, R.array.calen_rgb_befor, R.array.calen_rgb_after_nonallday, color);
	}

	public static int getCalenColor2Save(Context context, int color, int type) {
		return mapColor(context, R.array.calen_rgb_after_nonallday, R.array.calen_rgb_befor, color);
	}

	/**
	 * Scans both arrays in step, up to the shorter length, and returns the partner of the first
	 * match: with from[3] equal to color the result is to[3]. The save direction only swaps the
	 * arrays, so a round trip gives back the stored colour when that value occurs once in each
	 * array.
	 */
	private static int mapColor(Context context, int fromId, int toId, int color) {
		int[] from = context.getResources().getIntArray(fromId);
		int[] to = context.getResources().getIntArray(toId);
		for (int i = 0; i < from.length && i < to.length; i++) {
			if (from[i] == color) {
				return to[i];
			}
		}
		return color;
	}

	/**
	 * A new event shows its first reminder slot, unless the default reminder is "none" (-1); an
	 * existing event shows one slot per stored reminder. The other slots are hidden.
	 */
	public static void initReminderView(boolean isNew, ArrayList<DOReminder> oldReminders,
			ArrayList<TextView> views) {
		int shown;
		if (isNew) {
			MyApplication app = MyApplication.getInstance();
			// The name is that of the default SharedPreferences file; MODE_MULTI_PROCESS rereads
			// it from disk, so a change made in another process is seen. An unset value counts as
			// 15, which shows one slot.
			String def = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS)
					.getString("preferences_default_reminder", "15");
			shown = def.equals("-1") ? 0 : 1;
		} else {
			// A null list shows no slots; when there are more reminders than views, every view is
			// shown.
			shown = oldReminders == null ? 0 : oldReminders.size();
		}
		for (int i = 0; i < views.size(); i++) {
			views.get(i).setVisibility(i < shown ? View.VISIBLE : View.GONE);
		}
	}

	/** "No reminder" (-1), "At start" (0), else the time before in the largest whole unit; email adds a note. */
	public static String getReminder2Show(DOReminder reminder) {
		Resources r = MyApplication.getInstance().getResources();
		int minutes = reminder.getMinutes();
		String text;
		// Units are tried largest first: 2880 is not a multiple of 10080 but is of 1440, so it
		// shows as 2 days; 90 fits no larger unit and stays 90 minutes.
		if (minutes < 0) {
			// Returned at once, so a negative value never gets the email note.
			return r.getString(R.string.reminder2show_none);
		} else if (minutes == 0) {
			text = r.getString(R.string.reminder2show_at_start);
		} else if (minutes % 10080 == 0) {
			text = r.getQuantityString(R.plurals.reminder2show_weeks, minutes / 10080, minutes / 10080);
		} else if (minutes % 1440 == 0) {
			text = r.getQuantityString(R.plurals.reminder2show_days, minutes / 1440, minutes / 1440);
		} else if (minutes % 60 == 0) {
			text = r.getQuantityString(R.plurals.reminder2show_hours, minutes / 60, minutes / 60);
		} else {
			text = r.getQuantityString(R.plurals.reminder2show_minutes, minutes, minutes);
		}
		// The null check comes before the comparison unboxes the method, so a reminder with no
		// method simply gets no email note.
		if (reminder.getMethod() != null && reminder.getMethod() == Reminders.METHOD_EMAIL) {
			text = r.getString(R.string.reminder2show_email, text);
		}
		return text;
	}

	/** The count of a repeat text that ends "...for N times", as digits; "" when it has none. */
	public static String getTimesByRRule(String repeatString) {
		// The first "for " followed by digits wins wherever it appears, so "Weekly for 5 times"
		// gives 5; a null text is matched as empty and gives "".
		Matcher m = Pattern.compile("for (\\d+)").matcher(repeatString == null ? "" : repeatString);
		return m.find() ? m.group(1) : "";
	}

	/** Index into R.array.availability: busy 0, free 1, tentative 2. */
	public static int getIndexOfAvailability(int availability) {
		// The provider's free and tentative constants are 1 and 2, so each is its own index; busy
		// and any unknown value map to 0.
		return (availability == Events.AVAILABILITY_FREE || availability == Events.AVAILABILITY_TENTATIVE) ? availability : 0;
	}

	/** Index into R.array.privacy: default 0, private 1, public 2. */
	public static int getIndexOfAccess(int accessLevel) {
		if (accessLevel == Events.ACCESS_PRIVATE) {
			return 1;
		} else if (accessLevel == Events.ACCESS_PUBLIC) {
			return 2;
		}
		// Default, confidential and any unknown level all land on index 0.
		return 0;
	}

	public static int getAccessOfIndex(int index) {
		if (index == 1) {
			return Events.ACCESS_PRIVATE;
		} else if (index == 2) {
			return Events.ACCESS_PUBLIC;
		}
		// Index 0 and any out-of-range index give the default level, so this and getIndexOfAccess
		// round-trip only for default, private and public.
		return Events.ACCESS_DEFAULT;
	}

	/** The addresses of a "a@b.c, Name <d@e.f>" list, without those the validator rejects. */
	public static LinkedHashSet<Rfc822Token> getAddressesFromList(String list, Rfc822Validator validator) {
		LinkedHashSet<Rfc822Token> addresses = new LinkedHashSet<Rfc822Token>();
		// The tokenizer appends into the set in the order the list names the addresses.
		Rfc822Tokenizer.tokenize(list, addresses);
		if (validator == null) {
			return addresses;
		}
		Iterator<Rfc822Token> it = addresses.iterator();
		// Removal goes through the iterator, because removing from the set while looping over it
		// would throw ConcurrentModificationException.
		while (it.hasNext()) {
			if (!validator.isValid(it.next().getAddress())) {
				it.remove();
			}
		}
		return addresses;
	}

	/** Opens the editor for a new one-hour event with this title and start. */
	public Intent getIntent2EditEvent(Activity activity, String title, GregorianCalendar start) {
		// Cloned so the caller's start is not moved; adding an hour of day rolls over into the
		// next day, so a 23:30 start ends at 0:30.
		GregorianCalendar end = (GregorianCalendar) start.clone();
		end.add(Calendar.HOUR_OF_DAY, 1);
		Intent intent = new Intent(activity, EditEventActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("beginTime", start.getTimeInMillis());
		intent.putExtra("endTime", end.getTimeInMillis());
		return intent;
	}

	/** Inserts a timed event into the calendar; returns its id, or -1. */
	public long longClick2Save(Activity activity, DOCalendar calendar, long start, long end, String title,
			String tzId) {
		// A timed row with an explicit zone and epoch-millisecond times; the returned id comes
		// straight from insertEventForCalendar, including its -1 on failure.
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, calendar.get_id());
		values.put(Events.TITLE, title);
		values.put(Events.DTSTART, start);
		values.put(Events.DTEND, end);
		values.put(Events.EVENT_TIMEZONE, tzId);
		values.put(Events.ALL_DAY, 0);
		return new EventDataBaseHelper().insertEventForCalendar(activity, values);
	}
}
