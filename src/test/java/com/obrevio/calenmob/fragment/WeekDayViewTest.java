/*
 * Checks the week, day and custom-week pages against the provider. Each test inserts rows through
 * PageTestSupport, opens MainActivity on a view, finds the event views on today's page and checks
 * where they sit. Drags go through the pages' own drag listeners; the tests then read the saved
 * row back, or a day's instances through EventDataBaseHelper. Other tests cover quick add by long
 * press, rebuilding a page's view without doubling its clock thread, and a drag that ends while a
 * reload is held on the provider. Every pixel check relies on the fixed screen size in the Config.
 */
package com.obrevio.calenmob.fragment;

import static com.obrevio.calenmob.fragment.PageTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.view.TextViewBorder;
import com.obrevio.calenmobfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/** Week and day pages: events in their hour slots, drag and drop saved to the provider, quick add. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeekDayViewTest {

	@Before
	public void setUp() {
		// A fresh provider, calendar and preferences for each test.
		PageTestSupport.setUp();
	}

	/**
	 * Maps x to the column, 1 to 7, whose hourday view spans it, with the left edge inclusive and
	 * the right edge exclusive, or -1 when none does. x must be in the same coordinates as those
	 * views' bounds.
	 */
	private static int column(View page, float x) {
		for (int i = 1; i <= 7; i++) {
			View h = find(page, "hourday" + i);
			if (x >= h.getLeft() && x < h.getRight()) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void weekShowsEventInItsSlotAndDropMovesIt() throws Exception {
		GregorianCalendar start = today(0, 10);
		// A one-hour event at 10:00 today in the home zone.
		long id = insertEvent("Dentist", start.getTimeInMillis(), start.getTimeInMillis() + HOUR, false);
		View page = page(open(R.id.menu_week), WeekSubFragment.class);
		ViewGroup frame = (ViewGroup) page.findViewById(R.id.MyFrame);
		TextViewBorder tvb = views(frame, "Dentist").get(0);
		ViewGroup hours = (ViewGroup) page.findViewById(R.id.time_layout);
		// The event's top lines up with the 10:00 row, within one pixel.
		assertEquals(hours.getChildAt(10).getTop(), tvb.getY(), 1);
		int col = column(page, tvb.getX());
		assertTrue(col > 0);

		// dropped in the upper half of 14:00 of the next column (the one before, on the week's last day)
		int to = col == 7 ? 6 : col + 1;
		View h = find(page, "hourday" + to);
		// The top of row 1 is the height of one hour row, since row 0 starts at 0.
		int hour = hours.getChildAt(1).getTop();
		// y is 14.25 rows, a quarter of the way into 14:00 and so in its upper half, which makes
		// the drop land on 14:00.
		drag(tvb, frame, (h.getLeft() + h.getRight()) / 2f, 14 * hour + hour / 4f);
		// Example: moving from column 3 to column 4 gives start + DAY + 4 h, which is 14:00
		// tomorrow; moving from 7 to 6 gives 14:00 yesterday.
		long expected = start.getTimeInMillis() + (to - col) * DAY + 4 * HOUR;
		// The length stays one hour and the row stays timed.
		assertArrayEquals(new long[] { expected, expected + HOUR, 0 }, row(id));
		// After the reload only one view of the event remains.
		assertEquals(1, views(frame, "Dentist").size());
	}

	@Test
	public void dropOfARepeatingInstanceMovesOnlyThatOne() throws Exception {
		GregorianCalendar start = today(0, 10);
		// Two daily instances, at 10:00 today and tomorrow, stored with a DURATION.
		long id = insertEvent("Standup", start.getTimeInMillis(), start.getTimeInMillis() + HOUR, false, "FREQ=DAILY;COUNT=2");
		View page = page(open(R.id.menu_week), WeekSubFragment.class);
		ViewGroup frame = (ViewGroup) page.findViewById(R.id.MyFrame);
		TextViewBorder tvb = views(frame, "Standup").get(0);
		// Same column, so only the time changes.
		View h = find(page, "hourday" + column(page, tvb.getX()));
		int hour = ((ViewGroup) page.findViewById(R.id.time_layout)).getChildAt(1).getTop();
		drag(tvb, frame, (h.getLeft() + h.getRight()) / 2f, 14 * hour + hour / 4f);

		// The repeating row keeps its first start, so the series as a whole was not moved.
		assertEquals(start.getTimeInMillis(), row(id)[0]);
		// All instances from today's home-zone midnight to its last millisecond.
		ArrayList<DOEvent> todays = new EventDataBaseHelper().getAllEventsList(app, today(0, 0).getTimeInMillis(),
				today(1, 0).getTimeInMillis() - 1, "");
		assertEquals(1, todays.size());
		// Today's instance now starts at 14:00 and, having no rrule, is a single event of its own.
		assertEquals(start.getTimeInMillis() + 4 * HOUR, (long) todays.get(0).getBegin());
		assertNull(todays.get(0).getRrule());
		ArrayList<DOEvent> tomorrows = new EventDataBaseHelper().getAllEventsList(app, today(1, 0).getTimeInMillis(),
				today(2, 0).getTimeInMillis() - 1, "");
		// Tomorrow's instance still starts at 10:00.
		assertEquals(start.getTimeInMillis() + DAY, (long) tomorrows.get(0).getBegin());
	}

	@Test
	public void weekDropOnAllDayCellMakesItAllDay() throws Exception {
		GregorianCalendar start = today(0, 9);
		long id = insertEvent("Gym", start.getTimeInMillis(), start.getTimeInMillis() + 2 * HOUR, false);
		View page = page(open(R.id.menu_week), WeekSubFragment.class);
		TextViewBorder tvb = views(page.findViewById(R.id.MyFrame), "Gym").get(0);
		int col = column(page, tvb.getX());
		// The all-day cell named day plus the column number belongs to the event's own day.
		View cell = find(page, "day" + col);
		drag(tvb, cell, 5, 5);
		// A 9:00 to 11:00 event becomes all day on the same date, running from UTC midnight to the
		// next UTC midnight whatever its old length.
		assertArrayEquals(new long[] { utcDay(start), utcDay(start) + DAY, 1 }, row(id));
		// Exactly one view of the event remains under week_frame_layout after the reload.
		assertEquals(1, views(page.findViewById(R.id.week_frame_layout), "Gym").size());
	}

	@Test
	public void dayShowsEventAndDropOnAllDayAreaMakesItAllDay() throws Exception {
		GregorianCalendar start = today(0, 16);
		long id = insertEvent("Call", start.getTimeInMillis(), start.getTimeInMillis() + HOUR / 2, false);
		open(R.id.menu_day);
		// registeredFragments is keyed by pager position, and 1500 is today's page.
		View page = DayFragment.registeredFragments.get(1500).getView();
		TextViewBorder tvb = views(page.findViewById(R.id.MyFrame), "Call").get(0);
		ViewGroup hours = (ViewGroup) page.findViewById(R.id.time_layout);
		assertEquals(hours.getChildAt(16).getTop(), tvb.getY(), 1);
		// A half-hour event is half an hour row tall.
		assertEquals(hours.getChildAt(1).getTop() / 2, tvb.getHeight(), 1);

		drag(tvb, page.findViewById(R.id.AllDayContainer), 5, 5);
		assertArrayEquals(new long[] { utcDay(start), utcDay(start) + DAY, 1 }, row(id));
		// The event now shows in the all-day list instead.
		assertEquals(1, views(page.findViewById(R.id.add_allday_linearlayout), "Call").size());
	}

	@Test
	public void longPressOnEmptySlotQuickAddsAnEvent() throws Exception {
		open(R.id.menu_day);
		View page = DayFragment.registeredFragments.get(1500).getView();
		View frame = page.findViewById(R.id.MyFrame);
		// The height of one hour row, as in the week tests.
		int hour = ((ViewGroup) page.findViewById(R.id.time_layout)).getChildAt(1).getTop();
		// lower half of 8:00
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 8 * hour + hour * 3 / 4f, 0));
		// The long press acts at the point of the ACTION_DOWN dispatched just before it, so the
		// slot comes from that y.
		frame.performLongClick();
		// The quick-add dialog that the long press opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.event_name_et)).setText("Lunch");
		dialog.findViewById(R.id.save_txt).performClick();
		// The save runs off the main thread; settle lets it and the reload finish.
		settle();

		Cursor c = app.getContentResolver().query(Events.CONTENT_URI,
				new String[] { "_id", "dtstart", "dtend" }, "title=?", new String[] { "Lunch" }, null);
		assertTrue(c.moveToFirst());
		// A press in the lower half of 8:00 starts the event at 8:30, and it lasts one hour, to
		// 9:30.
		long start = today(0, 8).getTimeInMillis() + HOUR / 2;
		assertEquals(start, c.getLong(1));
		assertEquals(start + HOUR, c.getLong(2));
		Cursor r = app.getContentResolver().query(Reminders.CONTENT_URI, new String[] { "minutes" },
				"event_id=?", new String[] { c.getString(0) }, null);
		assertTrue(r.moveToFirst());
		// Quick add also gives the event a 15-minute reminder.
		assertEquals(15, r.getInt(0));
		assertEquals(1, views(page.findViewById(R.id.MyFrame), "Lunch").size());
	}

	@Test
	public void dropOfAnEventWhoseCalendarHasNoAccountTypeIsSaved() throws Exception {
		// Calendars are written as a sync adapter, with the account name and type passed as query
		// parameters, to blank the calendar's ACCOUNT_TYPE; saves must still work for events in
		// such a calendar.
		ContentValues v = new ContentValues();
		v.putNull(Calendars.ACCOUNT_TYPE);
		app.getContentResolver().update(ContentUris.withAppendedId(Calendars.CONTENT_URI, calId).buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(Calendars.ACCOUNT_NAME, "me")
				.appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build(), v, null, null);
		// Three timed events today, at 9:00, 11:00 and 14:00, one for each page type.
		GregorianCalendar start = today(0, 9);
		long day = insertEvent("Call", start.getTimeInMillis(), start.getTimeInMillis() + HOUR, false);
		long week = insertEvent("Gym", start.getTimeInMillis() + 2 * HOUR, start.getTimeInMillis() + 3 * HOUR, false);
		long custom = insertEvent("Swim", start.getTimeInMillis() + 5 * HOUR, start.getTimeInMillis() + 6 * HOUR, false);

		open(R.id.menu_day);
		View page = DayFragment.registeredFragments.get(1500).getView();
		drag(views(page.findViewById(R.id.MyFrame), "Call").get(0), page.findViewById(R.id.AllDayContainer), 5, 5);
		assertArrayEquals(new long[] { utcDay(start), utcDay(start) + DAY, 1 }, row(day));

		page = page(open(R.id.menu_week), WeekSubFragment.class);
		TextViewBorder tvb = views(page.findViewById(R.id.MyFrame), "Gym").get(0);
		// Dropped on the all-day cell of the event's own column.
		drag(tvb, find(page, "day" + column(page, tvb.getX())), 5, 5);
		assertArrayEquals(new long[] { utcDay(start), utcDay(start) + DAY, 1 }, row(week));

		// the custom page (six days from today): onto the next day's all-day cell
		open(R.id.menu_custom);
		// Custom pages are also looked up by position 1500.
		page = CustomWeekFragment.registeredFragments.get(1500).getView();
		drag(views(page.findViewById(R.id.MyFrame), "Swim").get(0), find(page, "day2"), 5, 5);
		// day2 is tomorrow's cell, so the event becomes all day one day after its start.
		assertArrayEquals(new long[] { utcDay(start) + DAY, utcDay(start) + 2 * DAY, 1 }, row(custom));
		assertEquals(1, views(page.findViewById(R.id.week_frame_layout), "Swim").size());
	}

	@Test
	public void todaysPageKeepsOneClockThreadWhenItsViewIsBuiltAgain() throws Exception {
		open(R.id.menu_day);
		rebuildKeepsOneClock(DayFragment.registeredFragments.get(1500));
		FragmentActivity a = open(R.id.menu_week);
		// Only the week fragment whose view is today's page is checked.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof WeekSubFragment && f.getView() == page(a, WeekSubFragment.class)) {
				rebuildKeepsOneClock(f);
			}
		}
		open(R.id.menu_custom);
		rebuildKeepsOneClock(CustomWeekFragment.registeredFragments.get(1500));
	}

	private static void rebuildKeepsOneClock(Fragment f) throws Exception {
		assertEquals(1, timeThreads(f));
		// commitNow detaches and attaches at once, destroying the view and building it again while
		// the fragment object stays the same.
		f.getFragmentManager().beginTransaction().detach(f).attach(f).commitNow();
		settle();
		assertNotNull(f.getView());
		// There is still exactly one clock thread for the fragment, so the old one did not survive
		// alongside a new one.
		assertEquals(1, timeThreads(f));
	}

	@Test
	public void dragEndedWhileTheDayLoadsPutsTheEventBackInItsSlot() throws Exception {
		GregorianCalendar start = today(0, 16);
		insertEvent("Call", start.getTimeInMillis(), start.getTimeInMillis() + HOUR, false);
		open(R.id.menu_day);
		DaySubFragment f = (DaySubFragment) DayFragment.registeredFragments.get(1500);
		View frame = f.getView().findViewById(R.id.MyFrame);
		TextViewBorder tvb = views(frame, "Call").get(0);
		DOEvent doe = eventOf(tvb);
		// The local provider object, whose monitor the test holds below.
		Object provider = app.getContentResolver().acquireContentProviderClient(CalendarContract.AUTHORITY)
				.getLocalContentProvider();
		// the load waits on the provider, as on a slow database, while the drag ends
		synchronized (provider) {
			// refreshView starts a reload, which blocks on the provider while this block holds it.
			f.refreshView();
			// Gives the reload time to reach the provider.
			Thread.sleep(300);
			endDrag(tvb, doe, frame);
			// The event view must be back in the frame at once, without waiting for the held
			// reload.
			assertSame(frame, tvb.getParent());
		}
		settle();
		// Once the reload is let go and finishes, exactly one view of the event is in the frame.
		assertEquals(1, views(frame, "Call").size());
	}
}
