/*
 * Builds a local calendar holding six events at fixed day offsets from today in UTC, then opens
 * the agenda screen the way MainActivity starts it. rows() reads the list back as one text line
 * per day. Tests type searches, tap the header and footer load rows, feed activity results or
 * delete an event, and then compare those lines with what the seeded offsets give. setUp forces
 * the default zone to UTC and tearDown puts it back, so day(n) and the event times agree with the
 * screen.
 */
package com.obrevio.calenmob.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.calenmob.stub.CalendarProviderStub;
import com.obrevio.calenmobfree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The agenda and search screen, opened from the main screen's Search action (jobs 9-13).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAgendaActivityTest {
	/**
	 * Zone in force before the test; restoring it in tearDown keeps the UTC default from leaking
	 * into other tests.
	 */
	private final TimeZone mZone = TimeZone.getDefault();
	private ContentResolver cr;
	private long calId;
	private SearchAgendaActivity act;
	private ListView list;

	@Before
	public void setUp() {
		// Home zone = device zone = UTC: the zone where all-day events of the first day were dropped (S6).
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		cr = RuntimeEnvironment.getApplication().getContentResolver();
		// Marks the insert as coming from a sync adapter for account me, as the calendar provider
		// contract expects for calendar rows; the returned row id becomes calId for every event.
		Uri u = Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, "me").appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL").build();
		ContentValues c = new ContentValues();
		c.put(Calendars.ACCOUNT_NAME, "me");
		c.put(Calendars.ACCOUNT_TYPE, "LOCAL");
		c.put(Calendars.OWNER_ACCOUNT, "me");
		c.put(Calendars.CALENDAR_DISPLAY_NAME, "Mine");
		c.put(Calendars.CALENDAR_COLOR, 0xff4986e7);
		c.put(Calendars.CALENDAR_ACCESS_LEVEL, 700);
		c.put(Calendars.SYNC_EVENTS, 1);
		calId = Long.parseLong(cr.insert(u, c).getLastPathSegment());
		// Past meeting at day -10 and Concert at day 62 fall outside the first listing, and Trip
		// is a two-day all-day event covering days 1 and 2.
		event("Dentist", 3, 9, 1, false);
		event("Lunch with Ann", 1, 12, 1, false);
		event("Trip", 1, 0, 2, true);
		event("Holiday", 0, 0, 1, true);
		event("Past meeting", -10, 15, 1, false);
		event("Concert", 62, 20, 2, false);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
	}

	/** An event days from today at the hour (all-day: at UTC midnight), lasting hours (all-day: days). */
	private void event(String title, int days, int hour, int length, boolean allDay) {
		// Starts from now in UTC and keeps only the date, so days 3 with hour 9 gives 09:00 UTC
		// three days ahead; all-day callers pass hour 0 to get UTC midnight.
		GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		g.set(Calendar.HOUR_OF_DAY, hour);
		g.set(Calendar.MINUTE, 0);
		g.set(Calendar.SECOND, 0);
		g.set(Calendar.MILLISECOND, 0);
		g.add(Calendar.DAY_OF_MONTH, days);
		long begin = g.getTimeInMillis();
		ContentValues v = new ContentValues();
		v.put(Events.CALENDAR_ID, calId);
		v.put(Events.TITLE, title);
		v.put(Events.DTSTART, begin);
		// Length counts days for all-day events and hours otherwise: Trip ends 48 hours after its
		// start, and Concert ends at 22:00.
		v.put(Events.DTEND, begin + length * (allDay ? 86400000L : 3600000L));
		v.put(Events.ALL_DAY, allDay ? 1 : 0);
		v.put(Events.EVENT_TIMEZONE, "UTC");
		cr.insert(Events.CONTENT_URI, v);
	}

	/** Main screen, Search action, the search screen it starts. */
	private void openSearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_search);
		// The search screen is built from the captured intent, so it gets whatever extras
		// MainActivity put there.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		act = Robolectric.buildActivity(SearchAgendaActivity.class, intent).setup().get();
		list = (ListView) act.findViewById(R.id.search_events_list);
	}

	private static String day(int days) {
		GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		g.add(Calendar.DAY_OF_MONTH, days);
		// Two-digit day of month, such as 05, compared with each row's dayTxt text.
		return new SimpleDateFormat("dd").format(g.getTime());
	}

	/** Each day row as "dd: title, title"; the header and footer rows left out. */
	private List<String> rows() {
		ListAdapter a = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Header and footer rows are the load controls, so the loop runs from just after the
		// headers to just before the footers.
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			View row = a.getView(i, null, list);
			ViewGroup chips = (ViewGroup) row.findViewById(R.id.agendaLayout);
			String s = ((TextView) row.findViewById(R.id.dayTxt)).getText() + ":";
			for (int j = 0; j < chips.getChildCount(); j++) {
				TextView t = (TextView) chips.getChildAt(j).findViewById(R.id.title_text);
				// A chip with a title_text child is an event; otherwise the chip is itself a
				// TextView, as with the no-match message, and its own text is used.
				s += " " + (t != null ? t.getText() : ((TextView) chips.getChildAt(j)).getText());
			}
			rows.add(s);
		}
		return rows;
	}

	private void search(String text) {
		AutoCompleteTextView box = (AutoCompleteTextView) act.findViewById(R.id.search_editTxt);
		box.setText(text);
		// Sends the keyboard search action as a user would, then idles so the results are in the
		// adapter.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int id) {
		act.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void agendaListsTheNextDaysInOrderWithAllDayEventsFirst() {
		openSearch();
		// All-day events come first on a day, so Trip comes before Lunch with Ann on day 1; Past
		// meeting and Concert are not in this first window.
		assertEquals("[" + day(0) + ": Holiday, " + day(1) + ": Trip Lunch with Ann, " + day(2) + ": Trip, "
				+ day(3) + ": Dentist]", rows().toString());
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The first day row also shows its month label.
		assertEquals(View.VISIBLE, first.findViewById(R.id.monthTxt).getVisibility());
	}

	@Test
	public void searchListsOnlyMatchesAndOffersTheQueryLater() throws Exception {
		openSearch();
		search("lunch");
		assertEquals("[" + day(1) + ": Lunch with Ann]", rows().toString());
		// The query was saved (on a worker thread) and is offered for what is typed next.
		CursorAdapter offers = (CursorAdapter) ((AutoCompleteTextView) act.findViewById(R.id.search_editTxt)).getAdapter();
		int found = 0;
		// The saved query appears asynchronously, so this polls up to 50 times at 20 ms, about one
		// second, until the prefix lu returns a suggestion.
		for (int i = 0; i < 50 && found == 0; i++) {
			Thread.sleep(20);
			Cursor c = offers.runQueryOnBackgroundThread("lu");
			if (c.moveToFirst()) {
				found = 1;
				assertEquals("lunch", offers.convertToString(c).toString());
			}
			c.close();
		}
		assertEquals(1, found);
	}

	@Test
	public void searchWithoutMatchShowsTheMessageAndLaterLoadsStillFind() {
		openSearch();
		search("concert");
		assertEquals("[: No events matched your search.]", rows().toString());
		tap(R.id.bottom_load); // today + 60 days again: nothing, the next step is 120 days
		tap(R.id.bottom_load);
		// The second tap reaches day 62, and Concert is found with the search still applied.
		assertEquals("[" + day(62) + ": Concert]", rows().toString());
		// A row recycled from the message shows its day again (S13).
		search("zzz");
		// The message row is built with no recycled view and then passed as convertView when the
		// first row of a real result is built.
		View message = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		search("lunch");
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), message, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.dayTxt).getVisibility());
	}

	@Test
	public void aBusyDayListsAllItsEventsInOrderAlsoAfterAReload() {
		// 32 events on day 5: 16 from the night before, its all-day fair, 15 of its own until 23:00
		String expected = day(5) + ": Fair";
		for (int i = 0; i < 16; i++) {
			event("Night", 4, 23, 2, false);
			expected += " Night";
		}
		event("Fair", 5, 0, 1, true);
		for (int i = 9; i <= 23; i++) {
			event("Talk " + i, 5, i, 1, false);
			expected += " Talk " + i;
		}
		openSearch();
		// Index 5 is day 5 because days 0 to 4 each have a row: Holiday, Trip with Lunch, Trip,
		// Dentist, and the Night events starting at 23:00 on day 4.
		assertEquals(expected, rows().get(5));
		// Past 50 events the window ends with day 5, whose later events a reload still finds
		act.onActivityResult(0, 2, null);
		assertEquals(expected, rows().get(5));
	}

	@Test
	public void aReloadKeepsTheSearchForLaterLoads() {
		openSearch();
		search("lunch");
		// Calls myResult with null and then loads more; the rows must still hold only the lunch
		// match, and the same must hold after a result code of 2.
		act.myResult(null);
		tap(R.id.bottom_load);
		assertEquals("[" + day(1) + ": Lunch with Ann]", rows().toString());
		act.onActivityResult(0, 2, null);
		tap(R.id.bottom_load);
		assertEquals("[" + day(1) + ": Lunch with Ann]", rows().toString());
	}

	@Test
	public void headerAndFooterLoadEarlierAndLaterEvents() {
		openSearch();
		// After one footer load and one header load the list holds six day rows, from Past meeting
		// on day -10 to Concert on day 62.
		tap(R.id.bottom_load);
		tap(R.id.top_refresh);
		List<String> rows = rows();
		assertEquals(6, rows.size());
		assertEquals(day(-10) + ": Past meeting", rows.get(0));
		assertEquals(day(62) + ": Concert", rows.get(5));
		assertTrue(((TextView) act.findViewById(R.id.bottom_load)).getText().toString().startsWith("Showing events until "));
	}

	@Test
	public void deletingAnOpenedEventReloadsTheListAndTellsTheMainScreen() {
		openSearch();
		// Dentist is in the fourth day row, day 3, and its first chip opens the event.
		View dentist = list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list);
		((ViewGroup) dentist.findViewById(R.id.agendaLayout)).getChildAt(0).performClick();
		// Each idle lets the next dialog show; the negative button of the first dialog and then
		// the positive button of the second lead to the deletion this test checks.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dentist's day row is gone once the deletion has reloaded the list.
		assertEquals("[" + day(0) + ": Holiday, " + day(1) + ": Trip Lunch with Ann, " + day(2) + ": Trip]", rows().toString());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back after a deletion finishes with result code 2, which is how the main screen is told.
		assertEquals(2, shadowOf(act).getResultCode());
	}
}
