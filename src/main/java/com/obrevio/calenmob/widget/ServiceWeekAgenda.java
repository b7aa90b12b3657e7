/*
 * Recomputes the week start on each start command. A LoadTask then reads the week's events off the
 * main thread and, back on it, builds one set of views per week-agenda widget and stops the
 * service. getViews fills seven fixed day columns with one mini event row per event, in
 * ServiceAgenda's day order. It shares sp and mWeekStart with the task, so both must be set before
 * the task runs.
 */
package com.obrevio.calenmob.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.activity.MainActivity;
import com.obrevio.calenmob.activity.WidgetSettingWeekAgendaActivity;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmob.utils.WeekHelper;
import com.obrevio.calenmobfree.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * A short-lived service that draws every week-agenda widget: the seven days of the current week
 * (from the first day the settings give, in the home time zone), each with its events' chips and
 * titles. The events are read in the background, then the views are pushed and the service stops.
 */
public class ServiceWeekAgenda extends Service {
	/**
	 * Index i of these arrays is the column for mWeekStart plus i days.
	 */
	private static final int[] DAY_IDS = { R.id.week_agenda_day0, R.id.week_agenda_day1, R.id.week_agenda_day2,
			R.id.week_agenda_day3, R.id.week_agenda_day4, R.id.week_agenda_day5, R.id.week_agenda_day6 };
	private static final int[] TITLE_IDS = { R.id.week_agenda_title0, R.id.week_agenda_title1,
			R.id.week_agenda_title2, R.id.week_agenda_title3, R.id.week_agenda_title4, R.id.week_agenda_title5,
			R.id.week_agenda_title6 };
	private static final int[] EVENTS_IDS = { R.id.week_agenda_events0, R.id.week_agenda_events1,
			R.id.week_agenda_events2, R.id.week_agenda_events3, R.id.week_agenda_events4,
			R.id.week_agenda_events5, R.id.week_agenda_events6 };

	/**
	 * Set on each start command and read by getViews when the task finishes.
	 */
	private SharedPreferences sp;
	private GregorianCalendar mWeekStart;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sp = ProviderDay.getPrefs(getApplicationContext());
		mWeekStart = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		int first = WeekHelper.getFirstDayOfWeek2Compute(sp.getString("preferences_week_starts", ""));
		// Steps back to the first day of the week, taking first as a DAY_OF_WEEK value: on a
		// Wednesday (4) with first 2 that is (4 - 2 + 7) % 7 = 2 days, back to Monday. On a Sunday
		// (1) it is 6 days, and the +7 keeps the remainder from going negative.
		mWeekStart.add(GregorianCalendar.DATE, -((mWeekStart.get(GregorianCalendar.DAY_OF_WEEK) - first + 7) % 7));
		// The time is cleared after stepping back, so the week starts at midnight in the home
		// zone.
		mWeekStart.set(GregorianCalendar.HOUR_OF_DAY, 0);
		mWeekStart.set(GregorianCalendar.MINUTE, 0);
		mWeekStart.set(GregorianCalendar.SECOND, 0);
		mWeekStart.set(GregorianCalendar.MILLISECOND, 0);
		new LoadTask().execute();
		return super.onStartCommand(intent, flags, startId);
	}

	class LoadTask extends AsyncTask<Void, Void, ArrayList<DOEvent>> {

		@Override
		protected ArrayList<DOEvent> doInBackground(Void... params) {
			// The query covers seven days from the week start, up to the last millisecond before
			// the next week.
			GregorianCalendar end = (GregorianCalendar) mWeekStart.clone();
			end.add(GregorianCalendar.DATE, 7);
			return new EventDataBaseHelper().getAllEventsList(getApplicationContext(), mWeekStart.getTimeInMillis(),
					end.getTimeInMillis() - 1, "");
		}

		@Override
		protected void onPostExecute(ArrayList<DOEvent> events) {
			Context context = getApplicationContext();
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Every widget of this provider gets views built from the same event list.
			for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, ProviderWeekAgenda.class))) {
				appWidgetManager.updateAppWidget(appWidgetId, getViews(context, events, appWidgetId));
			}
			// Stops once every widget has its views; the next start command loads again.
			stopSelf();
		}
	}

	private RemoteViews getViews(Context context, ArrayList<DOEvent> events, int appWidgetId) {
		String theme = sp.getString("preferences_widget_theme_week_agenda", "");
		// 0, 1 or 2 from the font setting, or -1 to keep the layout's sizes.
		int font = "012".indexOf(sp.getString("preferences_widget_font_week_agenda", "1"));
		int textColor = theme.equals("1") || theme.equals("3") ? Color.WHITE : Color.BLACK;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_week_agenda);
		// A date range's end is exclusive at midnight: the next week's start.
		GregorianCalendar end = (GregorianCalendar) mWeekStart.clone();
		end.add(GregorianCalendar.DATE, 7);
		views.setTextViewText(R.id.WidgetDate, Utils.formatDateRange(context, mWeekStart.getTimeInMillis(),
				end.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
		ProviderAgenda.setTheme(views, theme, sp.getString("preferences_widget_font_week_agenda", ""));
		views.setOnClickPendingIntent(R.id.header, PendingIntent.getActivity(context, 0,
				new Intent(Intent.ACTION_VIEW).setClass(context, MainActivity.class)
						.setData(Uri.parse("content://com.android.calendar/time/" + mWeekStart.getTimeInMillis())), 0));
		ProviderDay.setNewEventAndSetting(context, views, WidgetSettingWeekAgendaActivity.class, appWidgetId);

		// Short weekday and day of month, such as Mon 3, in the default locale.
		SimpleDateFormat dayName = new SimpleDateFormat("EEE d");
		dayName.setTimeZone(mWeekStart.getTimeZone());
		GregorianCalendar day = (GregorianCalendar) mWeekStart.clone();
		// Each day's PendingIntent gets a random request code, because intents that differ only in
		// extras match the same PendingIntent. With one shared code, every day would open with a
		// single day's date.
		Random random = new Random();
		for (int i = 0; i < 7; i++) {
			views.setTextViewText(TITLE_IDS[i], dayName.format(day.getTime()));
			views.setTextColor(TITLE_IDS[i], textColor);
			// The host re-applies an update onto the views it shows, so old rows are removed first.
			views.removeAllViews(EVENTS_IDS[i]);
			for (DOEvent e : ServiceAgenda.getDayEvents(events, day)) {
				RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.widget_mini_event_item);
				ServiceAgenda.setChip(context, item, e);
				item.setTextViewText(R.id.WeekAgendaEventTitle, ServiceAgenda.getTitle(context, e));
				item.setTextColor(R.id.WeekAgendaEventTitle, textColor);
				if (font >= 0) {
					// Title sizes are 8, 11 or 14 for the three font choices.
					item.setFloat(R.id.WeekAgendaEventTitle, "setTextSize", new float[] { 8, 11, 14 }[font]);
				}
				views.addView(EVENTS_IDS[i], item);
			}
			// A tap on the day opens it in the app, as a mini-month cell does.
			Intent open = new Intent(Intent.ACTION_VIEW).setClass(context, MainActivity.class)
					.putExtra("dayGre", (GregorianCalendar) day.clone());
			views.setOnClickPendingIntent(DAY_IDS[i], PendingIntent.getActivity(context, random.nextInt(), open, 0));
			// day is advanced only after its clone has gone into that day's intent extras.
			day.add(GregorianCalendar.DATE, 1);
		}
		return views;
	}
}
