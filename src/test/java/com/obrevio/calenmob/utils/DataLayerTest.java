/*
 * Checks the calendar and event helpers against a calendar provider registered before each test,
 * so every insert, query, update and delete goes through the same ContentResolver path the app
 * uses. Two builders insert calendars and events with fixed UTC values. The tests then check which
 * calendars each list filter admits, how a range query expands a weekly rule and drops cancelled
 * or hidden rows, and that attendees stay with their own event. They also check the editor's pure
 * mappings for colours, access, reminders and the new-event intent. Rows live only in the
 * provider, and Robolectric gives each test a fresh one.
 */
package com.obrevio.calenmob.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.obrevio.calenmob.DataObject.DOAttendee;
import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.DataObject.DOReminder;
import com.obrevio.calenmob.stub.CalendarProviderStub;
import com.obrevio.calenmobfree.R;

/**
 * The provider reads and writes the screens rest on: calendar lists, the events of a range,
 * and the editor's mappings.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * Millisecond lengths for placing events relative to MON; with every event in UTC a day is
	 * always 24 HOUR.
	 */
	private static final long DAY = 86400000L, HOUR = 3600000L;
	// Monday 2024-01-01 00:00 UTC
	private static final long MON = 1704067200000L;

	private Context mContext;
	/**
	 * Both helpers take the context on every call, so field initialisers can build them before
	 * setUp has a context.
	 */
	private CalenDataBaseHelper mCalens = new CalenDataBaseHelper();
	private EventDataBaseHelper mEvents = new EventDataBaseHelper();

	@Before
	public void setUp() {
		// Must run before any helper call, since it routes CalendarContract.AUTHORITY URIs to
		// CalendarProviderStub.
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		mContext = RuntimeEnvironment.getApplication();
	}

	/**
	 * Inserts a visible calendar and returns its id; name and display name are the account plus
	 * the access level, so one account's calendars at different levels stay apart. sync and access
	 * fill the two columns the list filters below test.
	 */
	private long calendar(String account, String type, int sync, int access) {
		ContentValues v = new ContentValues();
		v.put(Calendars.ACCOUNT_NAME, account);
		v.put(Calendars.ACCOUNT_TYPE, type);
		v.put(Calendars.NAME, account + access);
		v.put(Calendars.CALENDAR_DISPLAY_NAME, account + access);
		v.put(Calendars.CALENDAR_COLOR, 0xFF4A6FB5);
		v.put(Calendars.CALENDAR_ACCESS_LEVEL, access);
		v.put(Calendars.SYNC_EVENTS, sync);
		v.put(Calendars.VISIBLE, 1);
		return mCalens.insertCalendar(mContext, account, type, v);
	}

	/**
	 * Inserts a UTC event: a single one gets DTEND one hour or one day after start, a repeating
	 * one gets RRULE and a DURATION of the same length instead, since the provider stores a
	 * recurring event by duration, not end.
	 */
	private long event(long calId, String title, long start, String rrule, boolean allDay) {
		ContentValues v = new ContentValues();
		v.put(Events.CALENDAR_ID, calId);
		v.put(Events.TITLE, title);
		v.put(Events.DTSTART, start);
		v.put(Events.ALL_DAY, allDay ? 1 : 0);
		v.put(Events.EVENT_TIMEZONE, "UTC");
		if (rrule == null) {
			v.put(Events.DTEND, start + (allDay ? DAY : HOUR));
		} else {
			v.put(Events.RRULE, rrule);
			v.put(Events.DURATION, allDay ? "P1D" : "P3600S");
		}
		return mEvents.insertEventForCalendar(mContext, v);
	}

	private static ArrayList<Long> begins(ArrayList<DOEvent> list) {
		ArrayList<Long> r = new ArrayList<Long>();
		for (DOEvent e : list) {
			r.add(e.getBegin());
		}
		return r;
	}

	@Test
	public void calendarListsPickLocalAndWritableSyncedGoogleCalendars() {
		// Each calendar differs from the writable synced Google one in a single property, so each
		// filter's test can be read off the counts.
		long local = calendar("me", CalendarContract.ACCOUNT_TYPE_LOCAL, 1, 700);
		long google = calendar("a@gmail.com", "com.google", 1, 700);
		calendar("a@gmail.com", "com.google", 1, 200); // read-only
		calendar("a@gmail.com", "com.google", 0, 700); // not synced

		ArrayList<DOCalendar> locals = mCalens.getAllLocalCalens(mContext);
		assertEquals(1, locals.size());
		assertEquals(local, locals.get(0).get_id());
		// Only the Google calendar that is both synced and above read-only access passes this
		// filter.
		ArrayList<DOCalendar> writable = mCalens.getCanModifySyncedGoogleCalens(mContext);
		assertEquals(1, writable.size());
		assertEquals(google, writable.get(0).get_id());
		// Synced alone admits the writable and the read-only Google calendars; the full Google
		// list adds the unsynced one, 3 in all.
		assertEquals(2, mCalens.getSyncedGoogleCalens(mContext).size());
		assertEquals(3, mCalens.getAllGoogleCalens(mContext).size());
	}

	@Test
	public void eventsOfARangeExpandRepeatsAndLeaveOutCancelledAndHidden() {
		long cal = calendar("me", CalendarContract.ACCOUNT_TYPE_LOCAL, 1, 700);
		long hidden = calendar("other", CalendarContract.ACCOUNT_TYPE_LOCAL, 1, 700);
		long weekly = event(cal, "Weekly", MON + 9 * HOUR, "FREQ=WEEKLY;COUNT=10", false);
		event(cal, "Holiday", MON + 2 * DAY, null, true);
		event(hidden, "Hidden", MON + 10 * HOUR, null, false);
		ContentValues invisible = new ContentValues();
		invisible.put(Calendars.VISIBLE, 0);
		// modifyCalendarByID returns the number of updated rows, 1 here; after it the hidden
		// calendar's event must drop out of range queries.
		assertEquals(1, mCalens.modifyCalendarByID(mContext, hidden, "other", CalendarContract.ACCOUNT_TYPE_LOCAL, invisible));

		// The range ends a millisecond before MON + 21 * DAY, so the ten-count weekly rule yields
		// only weeks 0, 1 and 2; with Holiday that is 4 rows, sorted by begin. The empty last
		// argument sets no title filter.
		ArrayList<DOEvent> list = mEvents.getAllEventsList(mContext, MON, MON + 21 * DAY - 1, "");
		assertEquals(4, list.size());
		assertEquals(MON + 9 * HOUR, (long) list.get(0).getBegin());
		assertEquals(MON + 2 * DAY, (long) list.get(1).getBegin()); // all-day: raw UTC midnight
		// An all-day end is the stored DTEND, one DAY after the UTC midnight start.
		assertEquals(MON + 3 * DAY, (long) list.get(1).getEnd());
		assertEquals(1, (int) list.get(1).getAllDay());
		DOEvent third = list.get(3);
		assertEquals(MON + 14 * DAY + 9 * HOUR, (long) third.getBegin());
		assertEquals(weekly, (long) third.getEvent_id());
		// An expanded occurrence of a repeating event has no DTEND, so 0 comes back, and with no
		// colour set the event colour is 0 too.
		assertEquals(0, (long) third.getDtend());
		assertEquals(0, (int) third.getEventColor());
		// The third occurrence, the week-2 one, carries count index 2.
		assertEquals(2, third.getCountIndex());

		// "Only this occurrence" cancels the second week by an exception row.
		ContentValues ex = new ContentValues();
		ex.put(Events.CALENDAR_ID, cal);
		ex.put(Events.DTSTART, MON + 7 * DAY + 9 * HOUR);
		ex.put(Events.DTEND, MON + 7 * DAY + 10 * HOUR);
		ex.put(Events.EVENT_TIMEZONE, "UTC");
		// ORIGINAL_ID and ORIGINAL_INSTANCE_TIME tie the row to the series' second occurrence,
		// whose begin is MON + 7 * DAY + 9 * HOUR.
		ex.put(Events.ORIGINAL_ID, weekly);
		ex.put(Events.ORIGINAL_INSTANCE_TIME, MON + 7 * DAY + 9 * HOUR);
		ex.put(Events.STATUS, Events.STATUS_CANCELED);
		// The insert returns the new row's id, positive on success.
		assertTrue(mEvents.insertEventForCalendar(mContext, ex) > 0);
		list = mEvents.getAllEventsList(mContext, MON, MON + 21 * DAY - 1, "");
		// Week 0, Holiday and week 2 remain; neither the cancelled occurrence nor the exception
		// row itself is listed.
		assertEquals(3, list.size());
		assertEquals(MON + 14 * DAY + 9 * HOUR, (long) list.get(2).getBegin());

		// The title filter "holi" matches "Holiday", so matching ignores case.
		assertEquals(1, mEvents.getAllEventsList(mContext, MON, MON + 21 * DAY - 1, "holi").size());
		// Deleting the series by id removes one row and all its occurrences, leaving Holiday
		// alone.
		assertEquals(1, mEvents.delEvents(mContext, weekly));
		assertEquals(1, mEvents.getAllEventsList(mContext, MON, MON + 21 * DAY - 1, "").size());
	}

	@Test
	public void oneHelperReadsEachEventsAttendeesAlone() {
		long cal = calendar("me", CalendarContract.ACCOUNT_TYPE_LOCAL, 1, 700);
		long[] ids = { event(cal, "A", MON, null, false), event(cal, "B", MON + DAY, null, false) };
		// One helper serves both events, so the second query must not include the first event's
		// attendee.
		AttendeeHelper helper = new AttendeeHelper(mContext);
		for (long id : ids) {
			DOAttendee a = new DOAttendee();
			a.setEvent_id(id);
			// Building each email from the event id lets the assertion tell the two attendees
			// apart.
			a.setAttendeeEmail(id + "@example.com");
			a.setAttendeeRelationship(1);
			helper.newAttendee(a);
		}
		assertEquals(1, helper.getAllAttendee(ids[0]).size());
		ArrayList<DOAttendee> second = helper.getAllAttendee(ids[1]);
		assertEquals(1, second.size());
		assertEquals(ids[1] + "@example.com", second.get(0).getAttendeeEmail());
	}

	@Test
	public void editorMappings() {
		int[] stored = mContext.getResources().getIntArray(R.array.calen_rgb_befor);
		int[] shown = mContext.getResources().getIntArray(R.array.calen_rgb_after_nonallday);
		// Index 3 of the stored table maps to index 3 of the shown table, and back again.
		assertEquals(shown[3], EditEventHelper.getCalenColor2Show(mContext, stored[3], 0));
		assertEquals(stored[3], EditEventHelper.getCalenColor2Save(mContext, shown[3], 0));
		// A colour in neither table passes through unchanged.
		assertEquals(0xFF123456, EditEventHelper.getCalenColor2Show(mContext, 0xFF123456, 0));
		int[] ev = mContext.getResources().getIntArray(R.array.event_rgb_befor);
		assertEquals(mContext.getResources().getIntArray(R.array.event_rgb_after_nonallday)[2],
				EditEventHelper.getEventColor2Show(mContext, ev[2], 1));
		for (int i = 0; i < 3; i++) {
			// Access values and list indexes 0 to 2 map one to one in both directions.
			assertEquals(i, EditEventHelper.getIndexOfAccess(EditEventHelper.getAccessOfIndex(i)));
		}
		// The repeat count is taken from the readable rule text, "10" from "for 10 times".
		assertEquals("10", EditEventHelper.getTimesByRRule("Weekly on Monday; for 10 times"));
		DOReminder r = new DOReminder();
		r.setMinutes(1440);
		r.setMethod(2);
		// 1440 minutes show as "1 day" and method 2 as "(email)".
		assertEquals("1 day before (email)", EditEventHelper.getReminder2Show(r));

		// A bare activity, created without lifecycle calls, serves only as the context the helper
		// needs.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The provider refuses an event without a time zone: -1, no exception.
		assertEquals(-1, new EditEventHelper().longClick2Save(activity, new DOCalendar(), MON, MON + HOUR, "x", null));
		GregorianCalendar start = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		start.setTimeInMillis(MON);
		Intent intent = new EditEventHelper().getIntent2EditEvent(activity, "Tea", start);
		// The intent targets EditEventActivity by explicit class name.
		assertEquals("com.obrevio.calenmob.activity.EditEventActivity", intent.getComponent().getClassName());
		assertEquals("Tea", intent.getStringExtra("title"));
		assertEquals(MON, intent.getLongExtra("beginTime", 0));
		// With only a start given, the end extra is set one HOUR later.
		assertEquals(MON + HOUR, intent.getLongExtra("endTime", 0));
	}
}
