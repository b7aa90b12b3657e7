/*
 * A provider for the day widget, plus static helpers shared with the other widget providers and
 * the list factory. The shown day lives in the long preference widget_day_time in the
 * multi-process preferences. The previous and next buttons broadcast back here; onReceive moves
 * that day, saves it, and performUpdate redraws every day widget from it. performUpdate fills each
 * RemoteViews with the header texts, the theme from ServiceDay.CalendarFactory, the list adapter
 * bound to ServiceDay, the row launch template and the button intents, then asks the lists to
 * reload. Row taps merge getLaunchFillInIntent's data into getLaunchTemplate to open MainActivity
 * at a moment.
 */
package com.obrevio.calenmob.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.activity.EditEventActivity;
import com.obrevio.calenmob.activity.MainActivity;
import com.obrevio.calenmob.activity.WidgetSettingDayActivity;
import com.obrevio.calenmobfree.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * The day widget's provider. It draws the header (weekday and date of the long pref
 * widget_day_time, now when unset, in the home time zone) and its buttons, and hands the event list
 * to ServiceDay. Previous and next move the day by one.
 */
public class ProviderDay extends AppWidgetProvider {

	/**
	 * The action strings of the previous and next buttons; they are also what sets the two
	 * broadcast PendingIntents apart, as both use request code 0.
	 */
	private static final String ACTION_PRE = "widget_pre_day";
	private static final String ACTION_NEXT = "widget_next_day";
	// Sent by the alarm CalendarFactory sets; it only redraws, so it cannot loop back to the factory.
	private static final String ACTION_UPDATE = "widget_update_day";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		performUpdate(context, appWidgetManager, appWidgetIds, null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action goes to AppWidgetProvider's own dispatch.
		if (ACTION_PRE.equals(action) || ACTION_NEXT.equals(action) || ACTION_UPDATE.equals(action)) {
			if (!ACTION_UPDATE.equals(action)) {
				SharedPreferences sp = getPrefs(context);
				GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
				// With no saved day, the count starts from now in the home time zone.
				gc.setTimeInMillis(sp.getLong("widget_day_time", gc.getTimeInMillis()));
				// Adding to DATE in that zone keeps the wall-clock time across a daylight-saving
				// change, where adding 24 hours would not.
				gc.add(GregorianCalendar.DATE, ACTION_PRE.equals(action) ? -1 : 1);
				// commit writes synchronously, so performUpdate below reads the new day.
				sp.edit().putLong("widget_day_time", gc.getTimeInMillis()).commit();
			}
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// The buttons carry no widget id, so every day widget moves to and shows the same day.
			performUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(getComponentName(context)), null);
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * Redraws the given day widgets and makes their lists reload. changedEventIds is not used.
	 */
	public static void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
			long[] changedEventIds) {
		SharedPreferences sp = getPrefs(context);
		TimeZone tz = TimeZone.getTimeZone(sp.getString("preferences_home_tz", ""));
		// Until a button is pressed, the widget shows the current moment.
		long time = sp.getLong("widget_day_time", System.currentTimeMillis());
		// SimpleDateFormat uses the default locale, so "EEEE" gives the local full weekday name.
		SimpleDateFormat dayOfWeek = new SimpleDateFormat("EEEE");
		dayOfWeek.setTimeZone(tz);
		DateFormat date = DateFormat.getDateInstance(DateFormat.MEDIUM);
		date.setTimeZone(tz);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_day);
			views.setTextViewText(R.id.WidgetDayOfWeek, dayOfWeek.format(time));
			views.setTextViewText(R.id.WidgetDate, date.format(time));
			ServiceDay.CalendarFactory.setTheme(context, views);

			// The data URI keeps one list intent per widget id apart.
			Intent intent = new Intent(context, ServiceDay.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			views.setRemoteAdapter(R.id.events_list, intent);
			views.setPendingIntentTemplate(R.id.events_list, getLaunchTemplate(context));

			// The header opens MainActivity at the shown day's moment, not at now.
			views.setOnClickPendingIntent(R.id.header, PendingIntent.getActivity(context, 0,
					new Intent(Intent.ACTION_VIEW).setClass(context, MainActivity.class)
							.setData(Uri.parse("content://com.android.calendar/time/" + time)), 0));
			views.setOnClickPendingIntent(R.id.PreDay_imbtn, PendingIntent.getBroadcast(context, 0,
					new Intent(context, ProviderDay.class).setAction(ACTION_PRE), 0));
			views.setOnClickPendingIntent(R.id.NextDay_imbtn, PendingIntent.getBroadcast(context, 0,
					new Intent(context, ProviderDay.class).setAction(ACTION_NEXT), 0));
			setNewEventAndSetting(context, views, WidgetSettingDayActivity.class, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		// Asks each list's factory to requery, which an equal adapter intent passed to
		// updateAppWidget would not do on its own.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.events_list);
	}

	/**
	 * Opens the app on the day of the event (its UTC date for an all-day event), or on the widget's
	 * day for the "no events" row. Only the data is filled in, into getLaunchTemplate.
	 */
	static Intent getLaunchFillInIntent(Context context, DOEvent event) {
		SharedPreferences sp = getPrefs(context);
		long time;
		// No event means the list's empty row, which opens the widget's day.
		if (event == null) {
			time = sp.getLong("widget_day_time", System.currentTimeMillis());
		} else if (event.getAllDay() == 1) {
			// The date is read in UTC and rebuilt at midnight in the home zone, so a begin of
			// midnight UTC opens that same date even in a zone behind UTC, where the instant falls
			// on the evening before.
			GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			utc.setTimeInMillis(event.getBegin());
			GregorianCalendar home = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			// clear zeroes the time fields, so the result is midnight of that date.
			home.clear();
			home.set(utc.get(GregorianCalendar.YEAR), utc.get(GregorianCalendar.MONTH), utc.get(GregorianCalendar.DATE));
			time = home.getTimeInMillis();
		} else {
			time = event.getBegin();
		}
		// Only the data is set, so the template's action and class stay, and the data is copied
		// into a template that has none.
		return new Intent().setData(Uri.parse("content://com.android.calendar/time/" + time));
	}

	static PendingIntent getUpdateIntent(Context context) {
		// Request code 0 and the action alone identify this intent, so every call gives a matching
		// PendingIntent.
		return PendingIntent.getBroadcast(context, 0,
				new Intent(context, ProviderDay.class).setAction(ACTION_UPDATE), 0);
	}

	static ComponentName getComponentName(Context context) {
		return new ComponentName(context, ProviderDay.class);
	}

	/** The rows' template: MainActivity, viewing what the fill-in intent names. */
	static PendingIntent getLaunchTemplate(Context context) {
		return PendingIntent.getActivity(context, 0,
				new Intent(Intent.ACTION_VIEW).setClass(context, MainActivity.class), 0);
	}

	/**
	 * New event (now to an hour later, as the month widgets do) and the widget's settings screen
	 * for this id.
	 */
	static void setNewEventAndSetting(Context context, RemoteViews views, Class<?> settingActivity, int appWidgetId) {
		long now = System.currentTimeMillis();
		Intent newEvent = new Intent(context, EditEventActivity.class).putExtra("beginTime", now)
				.putExtra("endTime", now + DateUtils.HOUR_IN_MILLIS).putExtra("title", "");
		views.setOnClickPendingIntent(R.id.NewEvent_imbtn,
				PendingIntent.getActivity(context, new Random().nextInt(), newEvent, 0));
		Intent setting = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context, settingActivity)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The widget id as request code keeps each widget's settings PendingIntent separate, since
		// extras alone do not tell them apart.
		views.setOnClickPendingIntent(R.id.Setting_imbtn, PendingIntent.getActivity(context, appWidgetId, setting, 0));
	}

	/** The header buttons' words: black on the light art of the dark themes, white on the dark art. */
	static void setButtonWords(RemoteViews views, boolean lightArt) {
		for (int id : new int[] { R.id.PreDay_imbtn, R.id.NextDay_imbtn, R.id.NewEvent_imbtn, R.id.Setting_imbtn }) {
			views.setTextColor(id, lightArt ? Color.BLACK : Color.WHITE);
		}
	}

	static SharedPreferences getPrefs(Context context) {
		// The default preferences file name; multi-process mode makes reads pick up writes made
		// from another process.
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
	}
}
