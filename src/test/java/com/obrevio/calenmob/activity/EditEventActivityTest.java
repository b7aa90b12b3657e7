/*
 * Drives the event editor the way a user reaches it and checks the rows it writes to the calendar
 * provider. Each test opens the editor through the real entry points (the main screen's menu, the
 * quick-add dialog or the event details dialog) and then taps, types and picks in its dialogs. It
 * saves and reads back Events, Reminders, Attendees or expanded instances. A MainActivity is built
 * lazily once per test and serves as the parent whose next started intent becomes the editor.
 * Every UI step is followed by idling the main looper, so posted work has finished before anything
 * is asserted.
 */
package com.obrevio.calenmob.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.fragment.EventInfoDialogFragment;
import com.obrevio.calenmob.stub.CalendarProviderStub;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.view.NewEventDialog;
import com.obrevio.calenmobfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The event editor's saves, checked in the provider rows. */
@RunWith(RobolectricTestRunner.class)
public class EditEventActivityTest {
	/**
	 * Home time zone written into the preferences in setUp; the event times in the tests are built
	 * in this zone unless a test changes it.
	 */
	private static final String NY = "America/New_York";
	private static final long HOUR = 3600000L, DAY = 24 * HOUR;
	private Application app;
	private ContentResolver cr;
	private SharedPreferences sp;
	/**
	 * Id of the "Home" calendar, which setUp also stores as the default calendar, so new events
	 * land in it unless another one is picked.
	 */
	private long calId;

	@Before
	public void setUp() {
		// Registers the provider stub under the calendar authority before anything queries it, so
		// the app and the tests read and write the same rows through the resolver.
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		calId = addCalendar("Home", 0xFF4A6FB5);
		// The file name is the package name plus "_preferences", the name the app's own preference
		// lookups are expected to read; committing rather than applying makes the values visible
		// before the first activity starts.
		sp = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		sp.edit().putString("preferences_default_calendar", "" + calId).putString("preferences_home_tz", NY)
				.putString("preferences_default_reminder", "15").commit();
	}

	private long addCalendar(String name, int color) {
		return addCalendar("me", CalendarContract.ACCOUNT_TYPE_LOCAL, name, color);
	}

	/**
	 * Inserts a visible, synced calendar owned by the account and returns its row id; every
	 * calendar of one account name is grouped together in the calendar picker.
	 */
	private long addCalendar(String account, String type, String name, int color) {
		ContentValues c = new ContentValues();
		c.put(Calendars.ACCOUNT_NAME, account);
		c.put(Calendars.ACCOUNT_TYPE, type);
		c.put(Calendars.NAME, name);
		c.put(Calendars.CALENDAR_DISPLAY_NAME, name);
		c.put(Calendars.CALENDAR_COLOR, color);
		c.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
		c.put(Calendars.OWNER_ACCOUNT, account);
		c.put(Calendars.VISIBLE, 1);
		c.put(Calendars.SYNC_EVENTS, 1);
		// Calendars may only be inserted as a sync adapter, so the URI carries the sync-adapter
		// flag and the account name and type as query parameters, as CalendarContract requires.
		Uri u = Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, account).appendQueryParameter(Calendars.ACCOUNT_TYPE, type).build();
		// The inserted row's URI ends in its id, so the last path segment parsed as a long is the
		// new calendar id.
		return Long.parseLong(cr.insert(u, c).getLastPathSegment());
	}

	/**
	 * Returns the instant of hour h on day d of month m (1-based, turned into Calendar's 0-based
	 * month) in zone tz; clear() first zeroes minutes, seconds and milliseconds so the values
	 * compare exactly with stored times.
	 */
	private static long at(String tz, int y, int m, int d, int h) {
		GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone(tz));
		g.clear();
		g.set(y, m - 1, d, h, 0);
		return g.getTimeInMillis();
	}

	/**
	 * Created on first use by main() and reused for the rest of the test, so every editor started
	 * in one test has the same parent.
	 */
	private MainActivity mMain;

	private MainActivity main() {
		if (mMain == null) {
			mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
			idle();
		}
		return mMain;
	}

	/** The editor as the app's entry started it. */
	private EditEventActivity editorStarted() {
		// The editor is not built directly: the intent the app itself started is taken from the
		// main activity, checked to target EditEventActivity, and used to build the editor, so it
		// gets exactly the extras the app passes.
		Intent i = shadowOf(main()).getNextStartedActivity();
		assertEquals(EditEventActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(EditEventActivity.class, i).setup().get();
	}

	/** New event in the main screen's menu. */
	private EditEventActivity newFromMenu() {
		shadowOf(main()).clickMenuItem(R.id.menu_new_event);
		return editorStarted();
	}

	/** Details of the quick-add dialog of the slot at begin, with the title typed there. */
	private EditEventActivity quickAddDetails(long begin, String title) {
		// The dialog is given a calendar in the home zone set to begin, the slot it adds an event
		// for.
		GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone(NY));
		g.setTimeInMillis(begin);
		NewEventDialog d = new NewEventDialog(main(), g);
		d.show();
		idle();
		((EditText) d.findViewById(R.id.event_name_et)).setText(title);
		// The details link hands the typed title and slot over to the full editor, which
		// editorStarted() then picks up.
		d.findViewById(R.id.details_txt).performClick();
		idle();
		return editorStarted();
	}

	/** Edit in the details dialog of the instance at begin; a repeating one asks which: 0 this, 1 following, 2 all. */
	private EditEventActivity editInDetails(long begin, int which) {
		// Loads the instances within a day on each side of begin and keeps the one starting
		// exactly at begin; if several match, the last one wins.
		DOEvent doe = null;
		for (DOEvent e : new EventDataBaseHelper().getAllEventsList(app, begin - DAY, begin + DAY, "")) {
			if (e.getBegin() == begin) {
				doe = e;
			}
		}
		EventInfoDialogFragment info = new EventInfoDialogFragment();
		Bundle b = new Bundle();
		b.putSerializable("doe", doe);
		info.setArguments(b);
		info.show(main().getFragmentManager(), "");
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Only an event with a repeat rule gets the which-instances list, so which is ignored for
		// a single event.
		if (doe.getRrule() != null) {
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, 0);
			idle();
		}
		return editorStarted();
	}

	/**
	 * Runs every task queued on the main looper; Robolectric's paused looper otherwise leaves
	 * posted clicks, dialogs and callbacks pending.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks row pos of the list of the dialog shown last (list view id, or 0 for an AlertDialog's list). */
	private static void pick(int listId, int pos) {
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// List id 0 means the AlertDialog's own list; any other id is looked up in the latest
		// dialog's layout, which may be a ListView, GridView or ExpandableListView.
		AdapterView<?> lv = listId == 0 ? ((AlertDialog) d).getListView() : (AdapterView<?>) d.findViewById(listId);
		// A real row view from the adapter is passed so listeners that read the clicked view get
		// one; position and id are both pos.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		idle();
	}

	/**
	 * Taps save and waits for the editor to finish: at most 500 rounds of 10 ms, about five
	 * seconds, each idling the main looper so results posted back can run; the assertion fails if
	 * the editor is still open.
	 */
	private static void save(Activity a) throws InterruptedException {
		a.findViewById(R.id.dayfragment_event_save_rl).performClick();
		for (int i = 0; i < 500 && !a.isFinishing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("saved and closed", a.isFinishing());
	}

	private ArrayList<ContentValues> rows(Uri uri, String sel, String... args) {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		// Rows are ordered by _id, so list order is insertion order; the tests rely on it, for
		// example the canceled exception sitting between the series and the new single event.
		Cursor c = cr.query(uri, null, sel, args, "_id");
		while (c.moveToNext()) {
			ContentValues v = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, v);
			list.add(v);
		}
		c.close();
		return list;
	}

	private ArrayList<ContentValues> events() {
		return rows(Events.CONTENT_URI, null);
	}

	/**
	 * Adds a one-hour event straight to the provider; a repeating one gets a DURATION instead of a
	 * DTEND, as the calendar provider requires for recurring events.
	 */
	private long insertEvent(String title, long start, String rrule) {
		ContentValues v = new ContentValues();
		v.put(Events.CALENDAR_ID, calId);
		v.put(Events.TITLE, title);
		v.put(Events.DTSTART, start);
		v.put(Events.EVENT_TIMEZONE, NY);
		if (rrule == null) {
			v.put(Events.DTEND, start + HOUR);
		} else {
			v.put(Events.RRULE, rrule);
			v.put(Events.DURATION, "P3600S");
		}
		return Long.parseLong(cr.insert(Events.CONTENT_URI, v).getLastPathSegment());
	}

	@Test
	public void newEventSavesEveryField() throws Exception {
		// A second calendar of the same account, so the picker lists Home and Work under "me".
		long work = addCalendar("Work", 0xFFB5473F);
		EditEventActivity a = quickAddDetails(at(NY, 2025, 3, 10, 9), "Dentist");
		click(a, R.id.moreoption_lin);
		// the calendars of account "me": Home, Work
		click(a, R.id.calendar_tv);
		// Row 2 is Work: the picker's rows are expected to hold the account header followed by its
		// calendars, and the assertion below confirms which one was chosen.
		pick(R.id.CalenInfo_lv, 2);
		assertEquals("Work", ((TextView) a.findViewById(R.id.calendar_tv)).getText().toString());
		// Scans the zone list for the row whose label starts with the Tokyo name and offset;
		// changing the zone keeps the wall-clock 09:00, so the saved start becomes 09:00 Tokyo
		// time, 13 hours earlier in absolute time than 09:00 in New York.
		click(a, R.id.timezone_btn);
		AlertDialog tz = (AlertDialog) ShadowDialog.getLatestDialog();
		int tokyo = 0;
		while (!tz.getListView().getAdapter().getItem(tokyo).toString().startsWith("Asia/Tokyo  GMT+9")) {
			tokyo++;
		}
		pick(0, tokyo);
		click(a, R.id.EventColorLayout);
		// Color row 2; the saved EVENT_COLOR is compared with entry 2 of the app's event_rgb_befor
		// array.
		pick(R.id.colors_gridView, 2);
		// the place typed in the location screen
		click(a, R.id.Eventlocation_layout);
		Intent started = shadowOf(a).getNextStartedActivity();
		LocationSearchActivity loc = Robolectric.buildActivity(LocationSearchActivity.class, started).setup().get();
		type(loc, R.id.location_et, "Paris, France");
		click(loc, R.id.location_done);
		// The location screen's result is handed back to the editor by hand, with the result code
		// and intent it set when done was tapped.
		shadowOf(a).receiveResult(started, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
		type(a, R.id.Description_et, "Bring the card");
		click(a, R.id.show_me_as_tv);
		// Row 1 of the show-me-as list is stored as AVAILABILITY_FREE, asserted after the save.
		pick(R.id.status_pop_lv, 1);
		click(a, R.id.privacy_tv);
		// The privacy popup reuses the status_pop_lv list id; its row 1 is stored as
		// ACCESS_PRIVATE.
		pick(R.id.status_pop_lv, 1);
		// reminder 1: the preset "10 minutes, e-mail"; reminder 2: custom 2 hours
		click(a, R.id.remindone);
		// Preset row 3 is the "10 minutes, e-mail" reminder, saved as 10 minutes with
		// METHOD_EMAIL.
		pick(R.id.edit_event_reminder_lv, 3);
		click(a, R.id.addnewremind);
		click(a, R.id.remindtwo);
		ListView presets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_event_reminder_lv);
		// The last preset row opens the custom reminder dialog, which becomes the latest dialog.
		pick(R.id.edit_event_reminder_lv, presets.getAdapter().getCount() - 1);
		Dialog custom = ShadowDialog.getLatestDialog();
		((EditText) custom.findViewById(R.id.notification_et)).setText("2");
		// Unit row 1 turns the typed 2 into hours, so the reminder is saved as 2 × 60 = 120
		// minutes, with method 0.
		pick(R.id.notification_timelv, 1);
		custom.findViewById(R.id.notification_done).performClick();
		idle();
		assertEquals("2 hours before", ((TextView) a.findViewById(R.id.remindtwo)).getText().toString());
		save(a);

		ArrayList<ContentValues> ev = events();
		assertEquals(1, ev.size());
		ContentValues e = ev.get(0);
		assertEquals("Dentist", e.getAsString(Events.TITLE));
		assertEquals(work, (long) e.getAsLong(Events.CALENDAR_ID));
		// Start and end are checked in Tokyo time: 09:00 to 10:00, the slot's one hour kept after
		// the zone change.
		assertEquals(at("Asia/Tokyo", 2025, 3, 10, 9), (long) e.getAsLong(Events.DTSTART));
		assertEquals(at("Asia/Tokyo", 2025, 3, 10, 10), (long) e.getAsLong(Events.DTEND));
		assertEquals("Asia/Tokyo", e.getAsString(Events.EVENT_TIMEZONE));
		assertEquals(0, (int) e.getAsInteger(Events.ALL_DAY));
		assertNull(e.getAsString(Events.RRULE));
		assertEquals(app.getResources().getIntArray(R.array.event_rgb_befor)[2], (int) e.getAsInteger(Events.EVENT_COLOR));
		assertEquals("Paris, France", e.getAsString(Events.EVENT_LOCATION));
		assertEquals("Bring the card", e.getAsString(Events.DESCRIPTION));
		assertEquals(Events.AVAILABILITY_FREE, (int) e.getAsInteger(Events.AVAILABILITY));
		assertEquals(Events.ACCESS_PRIVATE, (int) e.getAsInteger(Events.ACCESS_LEVEL));
		assertEquals(Events.STATUS_CONFIRMED, (int) e.getAsInteger(Events.STATUS));
		// Reminders are read by event id in _id order, so the first one is the reminder set in
		// slot one.
		ArrayList<ContentValues> rem = rows(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=?", e.getAsString(Events._ID));
		assertEquals(2, rem.size());
		assertEquals(10, (int) rem.get(0).getAsInteger(Reminders.MINUTES));
		assertEquals(Reminders.METHOD_EMAIL, (int) rem.get(0).getAsInteger(Reminders.METHOD));
		assertEquals(120, (int) rem.get(1).getAsInteger(Reminders.MINUTES));
		assertEquals(0, (int) rem.get(1).getAsInteger(Reminders.METHOD));
		// The editor answers its caller with result code 2 after saving a new event.
		assertEquals(2, shadowOf(a).getResultCode());
	}

	@Test
	public void calendarPickerGroupsTheCalendarsOfEachAccount() {
		// account "a": an Exchange calendar listed before "me", a Google one after
		addCalendar("a", "com.android.exchange", "Team", 0xFFB5473F);
		// The expected text lists group "a" before "me", each group showing its calendars in the
		// order they were added.
		addCalendar("a", "com.google", "Personal", 0xFFB5473F);
		EditEventActivity a = newFromMenu();
		click(a, R.id.calendar_tv);
		ExpandableListAdapter list = ((ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.CalenInfo_lv))
				.getExpandableListAdapter();
		String shown = "";
		for (int g = 0; g < list.getGroupCount(); g++) {
			shown += list.getGroup(g) + ":";
			for (int i = 0; i < list.getChildrenCount(g); i++) {
				shown += " " + ((DOCalendar) list.getChild(g, i)).getCalendar_displayName();
			}
			shown += ", ";
		}
		// Each group is written as its name, a colon, its calendars' display names and a trailing
		// ", ".
		assertEquals("a: Team Personal, me: Home, ", shown);
	}

	@Test
	public void allDayKeepsTheDateShown() throws Exception {
		// 20:00 in New York is already the next day in UTC
		EditEventActivity a = quickAddDetails(at(NY, 2025, 3, 10, 20), "Holiday");
		// Turning on all-day stores the day shown in the editor as midnight UTC to the next
		// midnight UTC, here the 10th to the 11th, even though 20:00 New York time is already the
		// 11th in UTC.
		click(a, R.id.all_day_checkBox);
		save(a);
		ContentValues e = events().get(0);
		assertEquals(1, (int) e.getAsInteger(Events.ALL_DAY));
		assertEquals("UTC", e.getAsString(Events.EVENT_TIMEZONE));
		assertEquals(at("UTC", 2025, 3, 10, 0), (long) e.getAsLong(Events.DTSTART));
		assertEquals(at("UTC", 2025, 3, 11, 0), (long) e.getAsLong(Events.DTEND));
		// the default reminder of a new event
		assertEquals(15, (int) rows(Reminders.CONTENT_URI, null).get(0).getAsInteger(Reminders.MINUTES));
	}

	@Test
	public void emptyTitleIsRefused() {
		EditEventActivity a = newFromMenu();
		// Saving with no title must not write a row: it shows the empty-title toast, animates the
		// title field and leaves the editor open.
		click(a, R.id.dayfragment_event_save_rl);
		assertEquals(a.getString(R.string.alert_edit_event_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf((View) a.findViewById(R.id.EventTitle_et)).getAnimations().isEmpty());
		assertFalse(a.isFinishing());
		assertTrue(events().isEmpty());
	}

	@Test
	public void editSingleEventUpdatesItsRow() throws Exception {
		long id = insertEvent("Old", at(NY, 2025, 3, 10, 9), null);
		// which = 2 is passed but not used, since the event has no repeat rule.
		EditEventActivity a = editInDetails(at(NY, 2025, 3, 10, 9), 2);
		assertEquals("Old", ((EditText) a.findViewById(R.id.EventTitle_et)).getText().toString());
		type(a, R.id.EventTitle_et, "New");
		save(a);
		ArrayList<ContentValues> ev = events();
		assertEquals(1, ev.size());
		assertEquals(id, (long) ev.get(0).getAsLong(Events._ID));
		assertEquals("New", ev.get(0).getAsString(Events.TITLE));
		// Only the title changed, so the end stays one hour after the 09:00 start and the row
		// keeps its id.
		assertEquals(at(NY, 2025, 3, 10, 10), (long) ev.get(0).getAsLong(Events.DTEND));
		assertEquals(a.getString(R.string.alert_edit_event_succe), ShadowToast.getTextOfLatestToast());
	}

	private ArrayList<String> titlesOn(long dayStart) {
		ArrayList<String> t = new ArrayList<String>();
		for (DOEvent e : new EventDataBaseHelper().getAllEventsList(app, dayStart, dayStart + DAY - 1, "")) {
			t.add(e.getTitle());
		}
		return t;
	}

	@Test
	public void onlyThisOneCancelsTheInstanceAndAddsASingleEvent() throws Exception {
		// Five daily runs at 07:00 from the 10th, so the 10th to the 14th; the 12th is the
		// instance being edited.
		long series = insertEvent("Run", at(NY, 2025, 3, 10, 7), "FREQ=DAILY;COUNT=5");
		EditEventActivity a = editInDetails(at(NY, 2025, 3, 12, 7), 0);
		assertEquals(a.getString(R.string.does_not_repeat), ((TextView) a.findViewById(R.id.repeat_btn)).getText());
		type(a, R.id.EventTitle_et, "Swim");
		save(a);
		ArrayList<ContentValues> ev = events();
		// Three rows in _id order: the series, a canceled exception for the 12th, and the new
		// single event.
		assertEquals(3, ev.size());
		// The exception is tied to the series by ORIGINAL_ID and to the edited instance by
		// ORIGINAL_INSTANCE_TIME, and is canceled so that day's run is hidden.
		ContentValues ex = ev.get(1);
		assertEquals(series, (long) ex.getAsLong(Events.ORIGINAL_ID));
		assertEquals(at(NY, 2025, 3, 12, 7), (long) ex.getAsLong(Events.ORIGINAL_INSTANCE_TIME));
		assertEquals(Events.STATUS_CANCELED, (int) ex.getAsInteger(Events.STATUS));
		// The new event is a single one-hour event at the edited slot: no rule, 07:00 to 08:00 on
		// the 12th.
		assertEquals("Swim", ev.get(2).getAsString(Events.TITLE));
		assertNull(ev.get(2).getAsString(Events.RRULE));
		assertEquals(at(NY, 2025, 3, 12, 8), (long) ev.get(2).getAsLong(Events.DTEND));
		// Expanded instances show the change: the 12th lists only Swim, while the 13th still has
		// the series' Run.
		assertEquals("[Swim]", titlesOn(at(NY, 2025, 3, 12, 0)).toString());
		assertEquals("[Run]", titlesOn(at(NY, 2025, 3, 13, 0)).toString());
	}

	@Test
	public void thisAndFollowingEndsTheSeriesAndStartsANewOne() throws Exception {
		long series = insertEvent("Run", at(NY, 2025, 3, 10, 7), "FREQ=DAILY;COUNT=5");
		EditEventActivity a = editInDetails(at(NY, 2025, 3, 12, 7), 1);
		type(a, R.id.EventTitle_et, "Swim");
		save(a);
		ArrayList<ContentValues> ev = events();
		assertEquals(2, ev.size());
		assertEquals(series, (long) ev.get(0).getAsLong(Events._ID));
		// The series is cut before the edited instance: UNTIL is 11:00 UTC on the 11th, which is
		// 07:00 in New York under daylight time, the 11th's own run.
		assertEquals("FREQ=DAILY;UNTIL=20250311T110000Z", ev.get(0).getAsString(Events.RRULE));
		assertEquals(at(NY, 2025, 3, 10, 7), (long) ev.get(0).getAsLong(Events.DTSTART));
		assertEquals("Swim", ev.get(1).getAsString(Events.TITLE));
		assertEquals(at(NY, 2025, 3, 12, 7), (long) ev.get(1).getAsLong(Events.DTSTART));
		// The new series takes the remaining runs: the 12th, 13th and 14th give COUNT=3.
		assertEquals("FREQ=DAILY;COUNT=3", ev.get(1).getAsString(Events.RRULE));
		assertEquals("[Run]", titlesOn(at(NY, 2025, 3, 11, 0)).toString());
		// The 15th is empty because the two parts together still make five runs.
		assertEquals("[Swim]", titlesOn(at(NY, 2025, 3, 14, 0)).toString());
		assertEquals("[]", titlesOn(at(NY, 2025, 3, 15, 0)).toString());
	}

	@Test
	public void allUpdatesTheSeries() throws Exception {
		long series = insertEvent("Run", at(NY, 2025, 3, 10, 7), "FREQ=DAILY;COUNT=5");
		EditEventActivity a = editInDetails(at(NY, 2025, 3, 12, 7), 2);
		type(a, R.id.EventTitle_et, "Swim");
		// one hour later, picked in the time picker
		click(a, R.id.from_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Moving the edited instance from 07:00 to 08:00 moves the whole series; its first run on
		// the 10th then starts at 08:00.
		picker.updateTime(8, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		save(a);
		ArrayList<ContentValues> ev = events();
		assertEquals(1, ev.size());
		assertEquals(series, (long) ev.get(0).getAsLong(Events._ID));
		assertEquals("Swim", ev.get(0).getAsString(Events.TITLE));
		assertEquals("FREQ=DAILY;COUNT=5", ev.get(0).getAsString(Events.RRULE));
		// The series keeps its id, rule and one-hour DURATION; only the title and DTSTART change.
		assertEquals(at(NY, 2025, 3, 10, 8), (long) ev.get(0).getAsLong(Events.DTSTART));
		assertEquals("P3600S", ev.get(0).getAsString(Events.DURATION));
	}

	@Test
	public void repeatRuleAndGuestsOnceBought() throws Exception {
		// With this flag set, the editor shows the real repeat and guest controls in place of the
		// locked ones.
		sp.edit().putBoolean("google_iap", true).commit();
		EditEventActivity a = quickAddDetails(at(NY, 2025, 3, 10, 9), "Team"); // a Monday
		click(a, R.id.moreoption_lin);
		assertEquals(View.VISIBLE, a.findViewById(R.id.repeat_lin).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.repeat_lin_free).getVisibility());
		click(a, R.id.repeat_btn);
		// Row 2 of the repeat list is the weekly rule on the start's weekday, Monday here.
		pick(0, 2);
		assertEquals("Weekly on Monday", ((TextView) a.findViewById(R.id.repeat_btn)).getText().toString());
		// A trailing separator after the address still yields exactly one attendee row.
		type(a, R.id.invite_people, "ann@example.com, ");
		save(a);
		ContentValues e = events().get(0);
		assertEquals("FREQ=WEEKLY;WKST=SU;BYDAY=MO", e.getAsString(Events.RRULE));
		assertEquals("P3600S", e.getAsString(Events.DURATION));
		// A repeating event stores DURATION and no DTEND.
		assertNull(e.getAsLong(Events.DTEND));
		ArrayList<ContentValues> guests = rows(Attendees.CONTENT_URI, null);
		assertEquals(1, guests.size());
		assertEquals("ann@example.com", guests.get(0).getAsString(Attendees.ATTENDEE_EMAIL));
		// The weekly rule puts Team on the following Monday, the 17th, and on nothing the day
		// after.
		assertEquals("[Team]", titlesOn(at(NY, 2025, 3, 17, 0)).toString());
		assertEquals("[]", titlesOn(at(NY, 2025, 3, 18, 0)).toString());
	}

	@Test
	public void repeatRuleOutlivesARebuiltScreen() throws Exception {
		sp.edit().putBoolean("google_iap", true).commit();
		EditEventActivity a = quickAddDetails(at(NY, 2025, 3, 10, 9), "Team"); // a Monday
		click(a, R.id.moreoption_lin);
		click(a, R.id.repeat_btn);
		pick(0, 2);
		// the screen is rebuilt, as when the phone is turned, before the save
		Bundle state = new Bundle();
		// Saves the editor state and builds a new editor from the same intent and that state, as a
		// configuration change would; the chosen repeat rule must survive into the save.
		a.onSaveInstanceState(state);
		a = Robolectric.buildActivity(EditEventActivity.class, a.getIntent()).setup(state).get();
		assertEquals("Weekly on Monday", ((TextView) a.findViewById(R.id.repeat_btn)).getText().toString());
		save(a);
		assertEquals("FREQ=WEEKLY;WKST=SU;BYDAY=MO", events().get(0).getAsString(Events.RRULE));
	}

	@Test
	public void freeEditionKeepsRepeatAndGuestsLocked() {
		EditEventActivity a = newFromMenu();
		click(a, R.id.moreoption_lin);
		assertEquals(View.GONE, a.findViewById(R.id.repeat_lin).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.repeat_lin_free).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.attendee_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.attendee_layout_free).getVisibility());
		// the upgrade taps: no store answers, so no purchase flow and no repeat dialog
		Dialog before = ShadowDialog.getLatestDialog();
		// Without the flag, both locked controls are tapped; the check below shows they open no
		// dialog and start no activity.
		click(a, R.id.repeat_btn_free);
		click(a, R.id.invite_people_free);
		// The same dialog is still the latest, so neither tap showed a new one.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(a).getNextStartedActivity());
		// a purchase result is not taken as a purchase: there is no store
		a.onActivityResult(10001, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"upgradetopro\"}"));
		// The purchase result leaves the flag unset and the repeat controls still locked.
		assertFalse(sp.getBoolean("google_iap", false));
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.repeat_lin_free).getVisibility());
	}
}
