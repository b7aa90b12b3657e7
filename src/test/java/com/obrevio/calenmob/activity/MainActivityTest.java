/*
 * Tests MainActivity from the first start through the month view, over a calendar provider stub
 * filled with StartApp's helpers. setUp registers the provider, adds one calendar and makes page
 * loads run at once on the main thread, so a page's events are in place as soon as the looper is
 * idled. Tests add events on days near today, start the activity and find month cells by their
 * content description, then tap through the day's list, details and delete dialogs or the menus.
 * Pages are found through MonthSubFragment's registered fragments and MyApplication's newPosition,
 * which the tests expect to be 1500 for the month shown at start.
 */
package com.obrevio.calenmob.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.StartApp;
import com.obrevio.calenmob.fragment.CustomMiniFragment;
import com.obrevio.calenmob.fragment.CustomWeekFragment;
import com.obrevio.calenmob.fragment.DayFragment;
import com.obrevio.calenmob.fragment.MiniMonthSubFragment;
import com.obrevio.calenmob.fragment.MonthSubFragment;
import com.obrevio.calenmob.fragment.WeekSubFragment;
import com.obrevio.calenmob.stub.CalendarProviderStub;
import com.obrevio.calenmob.view.MonthEventView;
import com.obrevio.calenmobfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The start and the month view through MainActivity, over the calendar provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ContentResolver mCr;
	/**
	 * Id of the calendar added in setUp; the first start is expected to store it as the default
	 * calendar.
	 */
	private long mCal;
	// A day of this month's grid other than today.
	private int mOtherDay;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		mCr = RuntimeEnvironment.getApplication().getContentResolver();
		// Robolectric builds a fresh test instance per test, so each test starts from one calendar
		// and no events.
		mCal = StartApp.addCalendar(mCr, "Personal");
		// Page loads run at once, on the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		int today = new GregorianCalendar().get(Calendar.DAY_OF_MONTH);
		// Keeps the other day in this month: a day after the 15th goes back 3 (the 20th gives the
		// 17th), an earlier one goes forward 3 (the 5th gives the 8th), so it always lands between
		// the 4th and the 28th.
		mOtherDay = today > 15 ? -3 : 3;
	}

	private MainActivity start(Intent intent) {
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return a;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View monthPage() {
		// Page 1500 is the month shown at start; the tests return to it with the today menu item.
		return ((Fragment) MonthSubFragment.registeredFragments.get(1500)).getView();
	}

	/**
	 * Matches on text or content description and counts a view only if it and its parents are
	 * shown, so hidden pages and collapsed views don't count.
	 */
	private static boolean shows(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (View v : found) {
			if (v.isShown()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void firstStartSeedsPreferencesAndMonthShowsEventsOfTappedDay() {
		StartApp.addEvent(mCr, mCal, "Dentist", mOtherDay, 10, null);
		MainActivity a = start(new Intent());
		SharedPreferences sp = a.getSharedPreferences(a.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		assertEquals(java.util.TimeZone.getDefault().getID(), sp.getString("preferences_home_tz", ""));
		assertEquals("" + mCal, sp.getString("preferences_default_calendar", ""));
		assertEquals("15", sp.getString("preferences_default_reminder", ""));
		// The first start stores 1 under open_app_key, along with the home zone, the only calendar
		// and a 15-minute reminder.
		assertEquals(1, sp.getInt("open_app_key", 0));

		GregorianCalendar day = new GregorianCalendar();
		day.add(Calendar.DAY_OF_MONTH, mOtherDay);
		MonthEventView cell = cellsWith("Dentist").get(0);
		// A cell's content description starts with its day number and a comma, so the match
		// confirms the event sits on the intended day.
		assertTrue(cell.getContentDescription().toString().startsWith(day.get(Calendar.DAY_OF_MONTH) + ","));
		ListView list = (ListView) monthPage().findViewById(R.id.month_event_list);
		// The day list stays empty until a cell is tapped.
		assertEquals(0, list.getAdapter().getCount());

		cell.performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Dentist", ((DOEvent) list.getAdapter().getItem(0)).getTitle());
	}

	private static ArrayList<MonthEventView> cellsWith(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Only content descriptions are searched, and every match is cast to MonthEventView, so
		// only month cells are expected to carry the event title there.
		monthPage().findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		ArrayList<MonthEventView> cells = new ArrayList<MonthEventView>();
		for (View v : found) {
			cells.add((MonthEventView) v);
		}
		return cells;
	}

	/**
	 * Taps the cell, then the day's first event in the list, then Delete in its details.
	 */
	private static void openDetailsAndDelete(MonthEventView cell, String title) {
		cell.performClick();
		ListView list = (ListView) monthPage().findViewById(R.id.month_event_list);
		// Row 0 opens the details dialog; its title must be the event's title before the negative
		// button, Delete, is pressed.
		list.performItemClick(null, 0, 0);
		idle();
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(title, shadowOf(info).getTitle().toString());
		info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
	}

	private static void choose(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, 0);
		idle();
	}

	@Test
	public void detailsDialogDeletesEvent() {
		long id = StartApp.addEvent(mCr, mCal, "Dentist", mOtherDay, 10, null);
		StartApp.addEvent(mCr, mCal, "Lunch", mOtherDay, 12, "FREQ=WEEKLY");
		start(new Intent());
		openDetailsAndDelete(cellsWith("Dentist").get(0), "Dentist");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Cursor c = mCr.query(ContentUris.withAppendedId(Events.CONTENT_URI, id), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		// The month page was reloaded, still listing the day of the change.
		assertTrue(cellsWith("Dentist").isEmpty());
		ListView list = (ListView) monthPage().findViewById(R.id.month_event_list);
		assertEquals("Lunch", ((DOEvent) list.getAdapter().getItem(0)).getTitle());
		// A weekly rule without BYDAY is said with the event's weekday.
		list.performItemClick(null, 0, 0);
		idle();
		GregorianCalendar day = new GregorianCalendar();
		day.add(Calendar.DAY_OF_MONTH, mOtherDay);
		String weekday = android.text.format.DateUtils.getDayOfWeekString(day.get(Calendar.DAY_OF_WEEK), android.text.format.DateUtils.LENGTH_LONG);
		TextView repeat = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info_repeat);
		// Checks only the end of the text, since it may start with other details before the rule.
		assertTrue(repeat.getText().toString(), repeat.getText().toString().endsWith("Weekly on " + weekday));
	}

	/**
	 * Asks the Instances table for the event's runs from 40 days back over 80 days, a window
	 * covering this whole month, ordered by begin time.
	 */
	private ArrayList<Long> instanceBegins(long eventId) {
		GregorianCalendar from = new GregorianCalendar();
		from.add(Calendar.DAY_OF_MONTH, -40);
		Uri.Builder b = Instances.CONTENT_URI.buildUpon();
		ContentUris.appendId(b, from.getTimeInMillis());
		ContentUris.appendId(b, from.getTimeInMillis() + 80 * 86400000L);
		Cursor c = mCr.query(b.build(), new String[] { Instances.BEGIN }, Instances.EVENT_ID + "=?",
				new String[] { "" + eventId }, Instances.BEGIN);
		ArrayList<Long> begins = new ArrayList<Long>();
		while (c.moveToNext()) {
			begins.add(c.getLong(0));
		}
		c.close();
		return begins;
	}

	@Test
	public void repeatingEventDeletesOnlyThisOneOrThisAndFollowing() {
		// Daily for 5 days, all in this month.
		long id = StartApp.addEvent(mCr, mCal, "Yoga", mOtherDay > 0 ? 1 : -6, 18, "FREQ=DAILY;COUNT=5");
		ArrayList<Long> all = instanceBegins(id);
		assertEquals(5, all.size());
		start(new Intent());
		assertEquals(5, cellsWith("Yoga").size());

		openDetailsAndDelete(cellsWith("Yoga").get(1), "Yoga");
		// Choice 0, this one only, removes just the second run, leaving four instances and four
		// cells.
		choose(0);
		ArrayList<Long> left = instanceBegins(id);
		assertEquals(4, left.size());
		assertFalse(left.contains(all.get(1)));
		assertEquals(4, cellsWith("Yoga").size());

		openDetailsAndDelete(cellsWith("Yoga").get(2), "Yoga");
		// The third remaining cell is the fourth original run; choice 1, this and following,
		// removes it and the fifth, leaving the first and third.
		choose(1);
		assertEquals(java.util.Arrays.asList(all.get(0), all.get(2)), instanceBegins(id));
		assertEquals(2, cellsWith("Yoga").size());
	}

	@Test
	public void switchesToEveryViewShowingTodaysEvent() {
		StartApp.addEvent(mCr, mCal, "Dentist", 0, 10, null);
		MainActivity a = start(new Intent());
		// Custom is clicked twice: first with the default setting, giving CustomWeekFragment, then
		// after the preference change below, giving CustomMiniFragment.
		int[] views = { R.id.menu_week, R.id.menu_day, R.id.menu_mini, R.id.menu_custom, R.id.menu_custom, R.id.menu_month };
		Class<?>[] shown = { WeekSubFragment.class, DayFragment.class, MiniMonthSubFragment.class, CustomWeekFragment.class,
				CustomMiniFragment.class, MonthSubFragment.class };
		for (int i = 0; i < views.length; i++) {
			if (i == 4) {
				// 2 weeks per page instead of the default 6 days.
				a.getSharedPreferences(a.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).edit()
						.putString("preferences_custom_view", "8").commit();
			}
			shadowOf(a).clickMenuItem(views[i]);
			idle();
			// Some views sit directly in main_pages; the others are pages of the main ViewPager,
			// found at its current position.
			Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.main_pages);
			if (f == null) {
				f = ((com.obrevio.calenmob.adapter.FragmentPagerAdapter) ((android.support.v4.view.ViewPager) a.findViewById(R.id.main_viewpager)).getAdapter())
						.getRegisteredFragment(MyApplication.getInstance().newPosition);
			}
			assertEquals(shown[i], f.getClass());
			// Every view must show today's event somewhere on screen.
			assertTrue(shown[i].getSimpleName(), shows(a.getWindow().getDecorView(), "Dentist"));
		}
	}

	private static GregorianCalendar monthsAhead(int months, int day) {
		GregorianCalendar gc = new GregorianCalendar();
		// Moving to the 1st before adding months prevents a day like the 31st from rolling past a
		// shorter month.
		gc.set(Calendar.DAY_OF_MONTH, 1);
		gc.add(Calendar.MONTH, months);
		gc.set(Calendar.DAY_OF_MONTH, day);
		return gc;
	}

	private static int listedOn(int position) {
		View page = ((Fragment) MonthSubFragment.registeredFragments.get(position)).getView();
		return ((ListView) page.findViewById(R.id.month_event_list)).getAdapter().getCount();
	}

	@Test
	public void widgetIntentsOpenTheirDay() {
		GregorianCalendar day = monthsAhead(1, 10);
		GregorianCalendar other = monthsAhead(2, 5);
		// Day offsets come from the millisecond gap to now divided by one day and rounded, so the
		// event lands on that calendar day whatever the current time.
		StartApp.addEvent(mCr, mCal, "Dentist", (int) Math.round((day.getTimeInMillis() - System.currentTimeMillis()) / 86400000.0), 10, null);
		StartApp.addEvent(mCr, mCal, "Lunch", (int) Math.round((other.getTimeInMillis() - System.currentTimeMillis()) / 86400000.0), 12, null);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW).putExtra("dayGre", day)).setup();
		idle();
		// The dayGre extra opens the next month's page, 1501, and lists that day's single event.
		assertEquals(1501, MyApplication.getInstance().newPosition);
		assertEquals(1, listedOn(1501));
		// A running app gets the header's time URI.
		c.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.calendar/time/" + other.getTimeInMillis()))).resume();
		idle();
		assertEquals(1502, MyApplication.getInstance().newPosition);
		assertEquals(1, listedOn(1502));
	}

	@Test
	public void bottomNavigatorAndTodayMoveTheMonthPager() {
		MainActivity a = start(new Intent());
		CharSequence title = a.getTitle();
		GregorianCalendar next = monthsAhead(1, 1);
		// The bottom pager's label for next month is its abbreviated name and year, built the same
		// way as the app builds it.
		String label = com.obrevio.calenmob.utils.MonthHelper.getMonth2Show_abr(a, next.get(Calendar.MONTH)) + " " + next.get(Calendar.YEAR);
		ArrayList<View> found = new ArrayList<View>();
		a.findViewById(R.id.bottom_viewpager).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
		assertEquals(1501, MyApplication.getInstance().newPosition);
		assertFalse(title.equals(a.getTitle()));
		shadowOf(a).clickMenuItem(R.id.menu_today);
		idle();
		assertEquals(1500, MyApplication.getInstance().newPosition);
		// Returning to today restores page 1500 and the title shown at start.
		assertEquals(title, a.getTitle());
	}

	@Test
	public void newEventOpensEditorAndItsResultReloadsAtTheEventsDate() {
		MainActivity a = start(new Intent());
		shadowOf(a).clickMenuItem(R.id.menu_new_event);
		Intent editor = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.obrevio.calenmob.activity.EditEventActivity", editor.getComponent().getClassName());
		// A new event from the menu proposes a one-hour slot.
		assertEquals(3600000L, editor.getLongExtra("endTime", 0) - editor.getLongExtra("beginTime", 0));
		// What the editor saved, and the answer it gives.
		GregorianCalendar day = new GregorianCalendar();
		day.add(Calendar.DAY_OF_MONTH, mOtherDay);
		StartApp.addEvent(mCr, mCal, "Dentist", mOtherDay, 10, null);
		// Result code 2 is the one the editor sets after saving, with the event's day as the gc
		// extra.
		shadowOf(a).receiveResult(editor, 2, new Intent().putExtra("gc", day));
		idle();
		// The month in view was loaded again, with the event's day selected.
		assertEquals(1500, MyApplication.getInstance().newPosition);
		// The current month is reloaded at the event's day, so its list already holds the event.
		assertEquals(1, listedOn(1500));
		assertEquals(1, cellsWith("Dentist").size());
	}

	@Test
	public void longPressMenuEditsTheEvent() {
		StartApp.addEvent(mCr, mCal, "Dentist", 0, 10, null);
		MainActivity a = start(new Intent());
		ListView list = (ListView) monthPage().findViewById(R.id.month_event_list);
		// The long-press listener is called directly with position 0, today's event.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = (ListView) menu.findViewById(R.id.dia_listview);
		rows.performItemClick(null, 0, 0);
		Intent editor = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("Dentist", ((DOEvent) editor.getSerializableExtra("doevent")).getTitle());
		// Row 0 of the long-press menu opens the editor on that event with edit_event_type 2 and
		// new_event 0, and closes the menu.
		assertEquals(2, editor.getIntExtra("edit_event_type", -1));
		assertEquals(0, editor.getIntExtra("new_event", -1));
		assertFalse(menu.isShowing());
	}

	@Test
	public void eventEndingAtMidnightListsTwelveAm() {
		StartApp.addEvent(mCr, mCal, "Party", mOtherDay, 23, null);
		start(new Intent());
		cellsWith("Party").get(0).performClick();
		ListView list = (ListView) monthPage().findViewById(R.id.month_event_list);
		View row = list.getAdapter().getView(0, null, list);
		String time = ((android.widget.TextView) row.findViewById(R.id.event_type)).getText().toString();
		// The event starts at hour 23, so its time text ends at midnight, written as 12:00AM.
		assertTrue(time, time.endsWith(", 12:00AM"));
	}
}
