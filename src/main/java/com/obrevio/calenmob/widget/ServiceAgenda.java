/*
 * Builds the agenda widget's scrolling list and shares its event helpers with the week-agenda
 * widget. getData loads the events of the whole range once, walks the range day by day and keeps
 * only the days that have events. For each such day it stores a date marker followed by that day's
 * events in one flat row list. getViewAt turns each row into a date, event or placeholder view,
 * and the static helpers let ServiceWeekAgenda draw its days the same way.
 */
package com.obrevio.calenmob.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.MonthHelper;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The agenda widget's list: for each of the coming days (pref preferences_widget_show_event_for,
 * from today in the home time zone) that has events, a date row and then its events as day-widget
 * rows, in the day widget's order.
 */
public class ServiceAgenda extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// Each factory holds the application context, not the service, and reloads its rows on
		// every data change.
		return new AgendaFactory(getApplicationContext());
	}

	static class AgendaFactory implements RemoteViewsService.RemoteViewsFactory {
		private Context mContext;
		// A GregorianCalendar is the date row of the events after it, a DOEvent an event row.
		private ArrayList<Object> mRows = new ArrayList<Object>();

		AgendaFactory(Context context) {
			mContext = context;
		}

		@Override
		public void onCreate() {
			getData();
		}

		@Override
		public void onDataSetChanged() {
			getData();
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public int getCount() {
			// An empty list still reports one row, the no-events placeholder that getViewAt draws.
			return Math.max(1, mRows.size());
		}

		@Override
		public RemoteViews getViewAt(int position) {
			SharedPreferences sp = ProviderDay.getPrefs(mContext);
			String theme = sp.getString("preferences_widget_theme_agenda", "");
			// "012".indexOf maps the font setting to 0, 1 or 2; any other value gives -1 and
			// leaves the layout's sizes as they are.
			int font = "012".indexOf(sp.getString("preferences_widget_font_agenda", "1"));
			RemoteViews views;
			if (mRows.isEmpty()) {
				views = new RemoteViews(mContext.getPackageName(), R.layout.widget_no_events_day);
				// The placeholder opens the calendar at the current moment.
				views.setOnClickFillInIntent(R.id.appwidget_no_events, new Intent()
						.setData(Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis())));
			} else if (mRows.get(position) instanceof GregorianCalendar) {
				GregorianCalendar day = (GregorianCalendar) mRows.get(position);
				java.text.DateFormat date = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL);
				// The date is formatted in the home time zone the row was built in, so midnight
				// there is not shown as the previous day in another zone.
				date.setTimeZone(day.getTimeZone());
				views = new RemoteViews(mContext.getPackageName(), R.layout.widget_agenda_day);
				views.setTextViewText(R.id.agenda_day, date.format(day.getTime()));
				views.setOnClickFillInIntent(R.id.agenda_day, new Intent()
						.setData(Uri.parse("content://com.android.calendar/time/" + day.getTimeInMillis())));
			} else {
				DOEvent entry = (DOEvent) mRows.get(position);
				views = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
				views.setTextViewText(R.id.WidgetEventTitle, getTitle(mContext, entry));
				views.setTextViewText(R.id.WidgetEventTime, getTime(mContext, entry));
				setChip(mContext, views, entry);
				// Themes 1 and 3 get white text; every other value gets black.
				int color = theme.equals("1") || theme.equals("3") ? Color.WHITE : Color.BLACK;
				views.setTextColor(R.id.WidgetEventTitle, color);
				views.setTextColor(R.id.WidgetEventTime, color);
				// Time/title sizes as in the day widget: 10/13, 12/15, 15/17.
				if (font >= 0) {
					views.setFloat(R.id.WidgetEventTime, "setTextSize", new float[] { 10, 12, 15 }[font]);
					views.setFloat(R.id.WidgetEventTitle, "setTextSize", new float[] { 13, 15, 17 }[font]);
				}
				views.setOnClickFillInIntent(R.id.widget_row, ProviderDay.getLaunchFillInIntent(mContext, entry));
			}
			return views;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Null lets the host show its default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		private void getData() {
			SharedPreferences sp = ProviderDay.getPrefs(mContext);
			// Number of days to show, counting today; the default is seven.
			int days = Integer.parseInt(sp.getString("preferences_widget_show_event_for", "7"));
			GregorianCalendar day = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			day.set(GregorianCalendar.HOUR_OF_DAY, 0);
			day.set(GregorianCalendar.MINUTE, 0);
			day.set(GregorianCalendar.SECOND, 0);
			day.set(GregorianCalendar.MILLISECOND, 0);
			GregorianCalendar end = (GregorianCalendar) day.clone();
			end.add(GregorianCalendar.DATE, days);
			// One query covers the whole range; end minus one keeps it to the last millisecond
			// before the day after the range.
			ArrayList<DOEvent> list = new EventDataBaseHelper().getAllEventsList(mContext, day.getTimeInMillis(),
					end.getTimeInMillis() - 1, "");
			mRows.clear();
			for (int i = 0; i < days; i++) {
				ArrayList<DOEvent> dayEvents = getDayEvents(list, day);
				if (!dayEvents.isEmpty()) {
					// A clone is stored because day keeps moving forward in this loop.
					mRows.add(day.clone());
					mRows.addAll(dayEvents);
				}
				day.add(GregorianCalendar.DATE, 1);
			}
		}
	}

	/**
	 * The events of list (sorted by begin) on the day starting at day, in the day widget's order:
	 * all-day events (whose times are UTC midnights), then multi-day, then one-day timed events.
	 */
	static ArrayList<DOEvent> getDayEvents(ArrayList<DOEvent> list, GregorianCalendar day) {
		long start = day.getTimeInMillis();
		GregorianCalendar next = (GregorianCalendar) day.clone();
		next.add(GregorianCalendar.DATE, 1);
		// utcDay is midnight UTC of the same calendar date as day, the form all-day events are
		// compared in: a home day of 5 March gives 5 March 00:00 UTC whatever the home zone.
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(day.get(GregorianCalendar.YEAR), day.get(GregorianCalendar.MONTH), day.get(GregorianCalendar.DATE));
		long utcDay = utc.getTimeInMillis();
		ArrayList<DOEvent> allDay = new ArrayList<DOEvent>();
		ArrayList<DOEvent> multiDay = new ArrayList<DOEvent>();
		ArrayList<DOEvent> oneDay = new ArrayList<DOEvent>();
		// Timed events count when they begin before the next midnight and either end after this
		// midnight or begin at or after it; the second test keeps an event of no length that
		// starts exactly at midnight. An event from 23:00 to 01:00 is on both days. Timed events
		// with a positive MonthHelper.getDayOffest from begin to end go to the multi-day group.
		for (DOEvent e : list) {
			// All-day events are matched by utcDay alone: one from 5 March 00:00 UTC to 6 March
			// 00:00 UTC is on 5 March only, since 6 March's utcDay is not below its end.
			if (e.getAllDay() == 1) {
				// An all-day event of no length covers its own day.
				if (e.getBegin() <= utcDay && Math.max(e.getEnd(), e.getBegin() + DateUtils.DAY_IN_MILLIS) > utcDay) {
					allDay.add(e);
				}
			} else if (e.getBegin() < next.getTimeInMillis() && (e.getEnd() > start || e.getBegin() >= start)) {
				(MonthHelper.getDayOffest(e.getBegin(), e.getEnd()) > 0 ? multiDay : oneDay).add(e);
			}
		}
		// allDay becomes the result, so all-day events come first, then multi-day, then one-day,
		// each group in list order.
		allDay.addAll(multiDay);
		allDay.addAll(oneDay);
		return allDay;
	}

	static String getTitle(Context context, DOEvent e) {
		// A null or empty title shows the no-title label.
		return e.getTitle() == null || e.getTitle().equals("") ? context.getString(R.string.no_title_label) : e.getTitle();
	}

	/** All day, or the time range as the day widget shows it (with the dates when it spans days). */
	static String getTime(Context context, DOEvent e) {
		if (e.getAllDay() == 1) {
			return context.getString(R.string.all_day_label);
		}
		// Abbreviated time, in 24-hour form when the device uses it.
		int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME;
		if (DateFormat.is24HourFormat(context)) {
			flags |= DateUtils.FORMAT_24HOUR;
		}
		// Dates are added only when getEndDay is greater than getStartDay.
		if (e.getEndDay() > e.getStartDay()) {
			flags |= DateUtils.FORMAT_SHOW_DATE;
		}
		return Utils.formatDateRange(context, e.getBegin(), e.getEnd(), flags);
	}

	/** The chip as the day widget draws it: its kind by the answer, tinted with the event's colour. */
	static void setChip(Context context, RemoteViews views, DOEvent e) {
		// The event's own colour wins when it is non-zero; otherwise the calendar's colour is
		// used.
		int color = e.getEventColor() != 0 ? EditEventHelper.getEventColor2Show(context, e.getEventColor(), 0)
				: EditEventHelper.getCalenColor2Show(context, e.getCalendar_color(), 0);
		views.setInt(R.id.agenda_item_color, "setImageResource", e.selfAttendeeStatus == 3
				? R.drawable.widget_chip_not_responded_bg : R.drawable.widget_chip_responded_bg);
		views.setInt(R.id.agenda_item_color, "setColorFilter", color);
	}
}
