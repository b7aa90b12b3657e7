/*
 * Drives the day, agenda and week-agenda home-screen widgets through the WidgetHost base, which
 * creates widgets, adds events and calendars, and reads the hosted views. Each test stores events,
 * creates a widget through its provider, then pulls rows from the widget's RemoteViewsFactory,
 * checking order, text, the tinted colour chip and the fill-in intent a row tap sends. Settings
 * screens are driven through their PreferenceFragment and save button, and the widget and rows are
 * read again to see the change. onDataSetChanged has to be called on a factory before its rows
 * reflect a move, a setting or a visibility change. The last test toggles a calendar in the widget
 * calendar list and watches the day widget, the redraw services and the activity's result.
 */
package com.obrevio.calenmob.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.activity.MainActivity;
import com.obrevio.calenmob.activity.WidgetCalenListActivity;
import com.obrevio.calenmob.activity.WidgetSettingAgendaActivity;
import com.obrevio.calenmob.activity.WidgetSettingDayActivity;
import com.obrevio.calenmob.activity.WidgetSettingWeekAgendaActivity;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.utils.FormatDateTime2Show;
import com.obrevio.calenmobfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The day, agenda and week-agenda widgets on the home screen: their rows, the day widget's moves, a row's
 * tap and their settings screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class DayWidgetsTest extends WidgetHost {

	/**
	 * Every widget settings activity hosts its PreferenceFragment in R.id.MainContainer.
	 */
	private PreferenceFragment open(Activity settings) {
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.MainContainer);
	}

	/** Title and time of an event row; its chip is tinted with the calendar's colour. */
	private void assertRow(View row, String title, String time) {
		// The title must match exactly; the time check below only needs to contain the expected
		// text.
		assertEquals(title, text(row, R.id.WidgetEventTitle));
		// ICU puts narrow spaces in times
		assertTrue(text(row, R.id.WidgetEventTime), text(row, R.id.WidgetEventTime).replaceAll("\\p{Z}", " ").contains(time));
		ImageView chip = (ImageView) row.findViewById(R.id.agenda_item_color);
		assertNotNull(chip.getDrawable());
		// The chip's filter must equal a SRC_ATOP filter of the shown form of CALENDAR_COLOR, the
		// same stored-to-shown mapping the editor uses.
		assertEquals(new PorterDuffColorFilter(EditEventHelper.getCalenColor2Show(app, CALENDAR_COLOR, 0),
				PorterDuff.Mode.SRC_ATOP), chip.getColorFilter());
	}

	/**
	 * Reads a TextView's current text colour, which the theme settings change.
	 */
	private int color(View root, int id) {
		return ((TextView) root.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void dayWidgetListsTheDayMovesOpensARowAndFollowsItsSettings() throws Exception {
		long standup = at(2024, 2, 5, 9, 0);
		addEvent("Standup", standup, at(2024, 2, 5, 10, 0), 0);
		addAllDay("Holiday", 2024, 2, 5);
		addEvent("Review", at(2024, 2, 6, 14, 0), at(2024, 2, 6, 15, 0), 0);
		// Pins the day widget's day to noon of the day under test instead of today.
		sp.edit().putLong("widget_day_time", at(2024, 2, 5, 12, 0)).commit();
		int id = createWidget(ProviderDay.class, R.layout.widget_day);
		assertEquals("Tuesday", text(id, R.id.WidgetDayOfWeek));
		assertEquals("Mar 5, 2024", text(id, R.id.WidgetDate));

		RemoteViewsFactory list = factory(ServiceDay.class, id);
		// Review is on the next day, so the day holds two rows, the all-day one first.
		assertEquals(2, list.getCount());
		assertRow(row(list, 0), "Holiday", app.getString(R.string.all_day_label));
		View timed = row(list, 1);
		assertRow(timed, "Standup", "10 AM");
		// The time text starts with the begin and contains the end, "10 AM", so a timed row shows
		// a range.
		assertTrue(text(timed, R.id.WidgetEventTime).startsWith("9"));

		// Tapping the row opens the app at the event's day (an all-day event's day in the home zone)
		Intent tap = fillIn(timed);
		assertEquals("content://com.android.calendar/time/" + standup, tap.getDataString());
		// For an all-day row the time in the data URI is midnight of its date in the home zone,
		// not the stored UTC value.
		assertEquals("content://com.android.calendar/time/" + at(2024, 2, 5, 0, 0), fillIn(row(list, 0)).getDataString());
		Intent open = new Intent(Intent.ACTION_VIEW).setClass(app, MainActivity.class);
		// Merges the row's fill-in into an ACTION_VIEW intent for MainActivity, as the widget's
		// launch would, so the opened title must be that day's.
		open.fillIn(tap, 0);
		GregorianCalendar march = new GregorianCalendar(TimeZone.getTimeZone(TZ));
		march.setTimeInMillis(standup);
		assertEquals(FormatDateTime2Show.getMain2Show(app, march, 1),
				Robolectric.buildActivity(MainActivity.class, open).setup().get().getTitle().toString());

		click(id, R.id.NextDay_imbtn);
		assertEquals("Mar 6, 2024", text(id, R.id.WidgetDate));
		// The factory keeps its rows until onDataSetChanged, so each move is followed by it before
		// reading.
		list.onDataSetChanged();
		assertEquals(1, list.getCount());
		assertRow(row(list, 0), "Review", "3 PM");
		click(id, R.id.NextDay_imbtn);
		list.onDataSetChanged();
		// A day with no events yields one row holding the no-events view.
		assertNotNull(row(list, 0).findViewById(R.id.appwidget_no_events));
		click(id, R.id.PreDay_imbtn);
		click(id, R.id.PreDay_imbtn);
		// Two steps back from the empty day return to the first day.
		assertEquals("Mar 5, 2024", text(id, R.id.WidgetDate));

		Activity settings = settings(WidgetSettingDayActivity.class, id).get();
		((TwoStatePreference) open(settings).findPreference("preferences_widget_show_end_day")).setChecked(false);
		((ListPreference) open(settings).findPreference("preferences_widget_theme_day")).setValue("1");
		settings.findViewById(R.id.save_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(Color.WHITE, color(host.getViewFor(id), R.id.WidgetDate));
		list.onDataSetChanged();
		timed = row(list, 1);
		// With the end off, the time text is only the begin as time2Show formats it.
		assertEquals(FormatDateTime2Show.time2Show(app, standup), text(timed, R.id.WidgetEventTime));
		assertEquals(Color.WHITE, color(timed, R.id.WidgetEventTitle));
	}

	@Test
	public void dayWidgetOrdersAFullDayEastOfUtc() throws Exception {
		// In Tokyo an all-day event's UTC midnight falls at 9:00, amid the day's timed events
		sp.edit().putString("preferences_home_tz", "Asia/Tokyo").commit();
		// The application's RAW field is set to Tokyo's raw offset along with the home-zone
		// preference.
		MyApplication.getInstance().RAW = TimeZone.getTimeZone("Asia/Tokyo").getRawOffset();
		GregorianCalendar day = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"));
		day.clear();
		day.set(2024, 2, 5, 0, 0);
		// i runs over 1, 3, ..., 35: 18 all-day events and 18 timed ones, whose hours i % 16 run 1
		// to 15 and then 1, 3 again.
		for (int i = 1; i < 36; i += 2) {
			addAllDay("All " + i, 2024, 2, 5);
			long begin = day.getTimeInMillis() + (i % 16) * 3600000L;
			addEvent("Timed " + i % 16, begin, begin + 3600000L, 0);
		}
		// Noon in Tokyo, so every event falls on the widget's day.
		sp.edit().putLong("widget_day_time", day.getTimeInMillis() + 43200000L).commit();
		RemoteViewsFactory list = factory(ServiceDay.class, createWidget(ProviderDay.class, R.layout.widget_day));
		assertEquals(36, list.getCount());
		assertEquals(app.getString(R.string.all_day_label), text(row(list, 17), R.id.WidgetEventTime));
		assertEquals("Timed 1", text(row(list, 18), R.id.WidgetEventTitle));
		// All 18 all-day rows take indexes 0 to 17, before every timed row, though in Tokyo their
		// UTC midnight lies at 9:00, after Timed 1 to Timed 7.
		assertEquals("Timed 15", text(row(list, 35), R.id.WidgetEventTitle));
	}

	@Test
	public void agendaListsTheComingDaysAndFollowsItsSettings() throws Exception {
		GregorianCalendar today = new GregorianCalendar(TimeZone.getTimeZone(TZ));
		int y = today.get(GregorianCalendar.YEAR), m = today.get(GregorianCalendar.MONTH), d = today.get(GregorianCalendar.DATE);
		GregorianCalendar tomorrow = (GregorianCalendar) today.clone();
		tomorrow.add(GregorianCalendar.DATE, 1);
		long early = at(y, m, d, 8, 0);
		// Late is added before Early, so the list's order must come from sorting by begin.
		addEvent("Late", at(y, m, d, 20, 0), at(y, m, d, 21, 0), 0);
		addEvent("Early", early, at(y, m, d, 9, 0), 0);
		addAllDay("Trip", tomorrow.get(GregorianCalendar.YEAR), tomorrow.get(GregorianCalendar.MONTH),
				tomorrow.get(GregorianCalendar.DATE));
		int id = createWidget(ProviderAgenda.class, R.layout.widget_agenda);
		DateFormat full = DateFormat.getDateInstance(DateFormat.FULL);
		assertEquals(full.format(today.getTime()), text(id, R.id.WidgetDate));

		RemoteViewsFactory list = factory(ServiceAgenda.class, id);
		// A date header, Early, Late, tomorrow's header and Trip: 5 rows.
		assertEquals(5, list.getCount());
		assertEquals(full.format(today.getTime()), text(row(list, 0), R.id.agenda_day));
		View first = row(list, 1);
		// Early runs 8 to 9, so its time text contains the end, "9 AM".
		assertRow(first, "Early", "9 AM");
		assertRow(row(list, 2), "Late", "9 PM");
		assertEquals(full.format(tomorrow.getTime()), text(row(list, 3), R.id.agenda_day));
		assertRow(row(list, 4), "Trip", app.getString(R.string.all_day_label));
		assertEquals("content://com.android.calendar/time/" + early, fillIn(first).getDataString());

		Activity settings = settings(WidgetSettingAgendaActivity.class, id).get();
		((ListPreference) open(settings).findPreference("preferences_widget_show_event_for")).setValue("1");
		((ListPreference) open(settings).findPreference("preferences_widget_theme_agenda")).setValue("1");
		settings.findViewById(R.id.save_btn).performClick();
		runServices();
		assertEquals(Color.WHITE, color(host.getViewFor(id), R.id.WidgetDate));
		list.onDataSetChanged();
		// Show-events-for "1" cuts the list from 5 rows to 3.
		assertEquals(3, list.getCount());
		assertEquals(Color.WHITE, color(row(list, 1), R.id.WidgetEventTitle));
	}

	@Test
	public void weekAgendaShowsTheWeeksEventsAndFollowsItsSettings() throws Exception {
		GregorianCalendar today = new GregorianCalendar(TimeZone.getTimeZone(TZ));
		int y = today.get(GregorianCalendar.YEAR), m = today.get(GregorianCalendar.MONTH), d = today.get(GregorianCalendar.DATE);
		addEvent("Late", at(y, m, d, 20, 0), at(y, m, d, 21, 0), 0);
		addEvent("Early", at(y, m, d, 8, 0), at(y, m, d, 9, 0), 0);
		int id = createWidget(ProviderWeekAgenda.class, R.layout.widget_week_agenda);
		// Weeks start on Sunday: today's row is its weekday's
		int index = today.get(GregorianCalendar.DAY_OF_WEEK) - GregorianCalendar.SUNDAY;
		View widget = host.getViewFor(id);
		for (int i = 0; i < 7; i++) {
			ViewGroup events = (ViewGroup) widget.findViewById(
					app.getResources().getIdentifier("week_agenda_events" + i, "id", app.getPackageName()));
			// Only today's column holds events, both of them.
			assertEquals(i == index ? 2 : 0, events.getChildCount());
		}
		ViewGroup events = (ViewGroup) widget.findViewById(
				app.getResources().getIdentifier("week_agenda_events" + index, "id", app.getPackageName()));
		assertEquals("Early", text(events.getChildAt(0), R.id.WeekAgendaEventTitle));
		// Within a column, events are ordered by begin, not by insert order.
		assertEquals("Late", text(events.getChildAt(1), R.id.WeekAgendaEventTitle));
		SimpleDateFormat dayName = new SimpleDateFormat("EEE d");
		// The column title is the short weekday and day of month.
		assertEquals(dayName.format(today.getTime()), text(widget,
				app.getResources().getIdentifier("week_agenda_title" + index, "id", app.getPackageName())));

		Activity settings = settings(WidgetSettingWeekAgendaActivity.class, id).get();
		((ListPreference) open(settings).findPreference("preferences_widget_theme_week_agenda")).setValue("1");
		settings.findViewById(R.id.save_btn).performClick();
		runServices();
		events = (ViewGroup) host.getViewFor(id).findViewById(
				app.getResources().getIdentifier("week_agenda_events" + index, "id", app.getPackageName()));
		// After the theme change the column still holds both events, now with white titles.
		assertEquals(2, events.getChildCount());
		assertEquals(Color.WHITE, color(events.getChildAt(0), R.id.WeekAgendaEventTitle));
	}

	@Test
	public void calendarListHidesAndShowsACalendarInTheWidgets() throws Exception {
		addEvent("Standup", at(2024, 2, 5, 9, 0), at(2024, 2, 5, 10, 0), 0);
		sp.edit().putLong("widget_day_time", at(2024, 2, 5, 12, 0)).commit();
		int id = createWidget(ProviderDay.class, R.layout.widget_day);
		RemoteViewsFactory list = factory(ServiceDay.class, id);
		// Before any toggle the host's own calendar is shown, so Standup is listed.
		assertEquals("Standup", text(row(list, 0), R.id.WidgetEventTitle));

		// Groups by account name, in order; a Google account may share its name with a local one
		addCalendar("a", "com.google", "Work");
		addCalendar("a", "LOCAL", "Local a");
		addCalendar("b", "LOCAL", "Local b");
		Activity calendars = Robolectric.buildActivity(WidgetCalenListActivity.class).setup().get();
		ExpandableListView lv = (ExpandableListView) calendars.findViewById(R.id.CalenInfo_lv);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		// Three account groups: a, b and the host's account, whose one calendar is Mine.
		assertEquals(3, adapter.getGroupCount());
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals("Local a", text(adapter.getChildView(0, 0, true, null, lv), R.id.calendar_display_name));
		// Under account a the local calendar comes before the Google one.
		assertEquals("Work", text(adapter.getChildView(0, 1, true, null, lv), R.id.calendar_display_name));
		assertEquals(1, adapter.getChildrenCount(2));
		View mine = adapter.getChildView(2, 0, true, null, lv);
		assertEquals("Mine", text(mine, R.id.calendar_display_name));
		assertTrue(((CheckBox) mine.findViewById(R.id.visible_checkbox)).isChecked());
		// Tapping the child hides the calendar, so after a refresh the day widget shows only the
		// no-events row.
		mine.performClick();
		list.onDataSetChanged();
		assertNotNull(row(list, 0).findViewById(R.id.appwidget_no_events));
		// The list's "calen_visible" broadcast has the month-grid widgets redraw
		shadowOf(android.os.Looper.getMainLooper()).idle();
		java.util.ArrayList<String> started = new java.util.ArrayList<String>();
		// Drains the queue of started services, recording each one's class name.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; started.add(i.getComponent().getClassName()));
		assertTrue(started.toString(), started.contains(ServiceMini.class.getName()) && started.contains(ServiceMonth.class.getName()));
		mine = adapter.getChildView(2, 0, true, null, lv);
		// Re-fetching the child view shows the calendar now unchecked.
		assertTrue(!((CheckBox) mine.findViewById(R.id.visible_checkbox)).isChecked());
		mine.performClick();
		list.onDataSetChanged();
		// A second tap shows the calendar again, and Standup returns.
		assertEquals("Standup", text(row(list, 0), R.id.WidgetEventTitle));
		calendars.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// Leaving by the back key sets result code 2.
		assertEquals(2, shadowOf(calendars).getResultCode());
	}
}
