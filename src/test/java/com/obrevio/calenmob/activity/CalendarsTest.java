/*
 * Drives the calendar list, the add screen, the calendars-to-sync screen and the colour picker
 * through Robolectric, on calendar rows put into a stub provider. Each test checks both what the
 * screens show and the provider columns they write. setUp builds four accounts with their
 * calendars and the Google account's palette. openList and closeList go through the main screen,
 * so changes also reach the month view, and every helper that reads rendered rows idles the main
 * looper first.
 */
package com.obrevio.calenmob.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.calenmob.StartApp;
import com.obrevio.calenmob.fragment.MonthSubFragment;
import com.obrevio.calenmob.stub.CalendarProviderStub;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmobfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar list and its child screens (add, calendars to sync, colour picker), checked on the provider's
 * calendar rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CalendarsTest {

	private Context mCtx;
	private MainActivity mMain;
	private Intent mListIntent;
	/**
	 * Ids of the calendars the tests act on, as the provider assigned them.
	 */
	private long mHome, mWork, mPersonal, mHolidays;
	/**
	 * The app's calendar colour palette, used both to seed the rows and to check picked colours.
	 */
	private int[] mBefor;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		mCtx = RuntimeEnvironment.getApplication();
		mBefor = mCtx.getResources().getIntArray(R.array.calen_rgb_befor);
		// The app's own local account name, which heads the first group in the list.
		String app = mCtx.getString(R.string.default_calen_name);
		mHome = calendar(app, CalendarContract.ACCOUNT_TYPE_LOCAL, "Home", 700, 1, 1);
		mWork = calendar(app, CalendarContract.ACCOUNT_TYPE_LOCAL, "Work", 700, 1, 1);
		// An Exchange account and a Google account of the same name, and a local account sorting after it.
		calendar("a@x.com", "com.android.exchange", "Team", 700, 1, 1);
		calendar("phone", CalendarContract.ACCOUNT_TYPE_LOCAL, "Phone", 700, 1, 1);
		mPersonal = calendar("a@x.com", "com.google", "Personal", 700, 1, 1);
		// Holidays has read access (200) and is neither synced nor visible, so the main list
		// leaves it out and only the sync screen shows it.
		mHolidays = calendar("a@x.com", "com.google", "Holidays", 200, 0, 0);
		// The Google account's calendar palette, as its sync adapter writes it: key = position + 1.
		Uri colors = CalendarContract.Colors.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, "a@x.com").appendQueryParameter(Calendars.ACCOUNT_TYPE, "com.google").build();
		// Palette entry i gets key i + 1, so picking index 3 later must store key 4.
		for (int i = 0; i < mBefor.length; i++) {
			ContentValues cv = new ContentValues();
			cv.put(CalendarContract.Colors.ACCOUNT_NAME, "a@x.com");
			cv.put(CalendarContract.Colors.ACCOUNT_TYPE, "com.google");
			cv.put(CalendarContract.Colors.COLOR_TYPE, CalendarContract.Colors.TYPE_CALENDAR);
			cv.put(CalendarContract.Colors.COLOR_KEY, "" + (i + 1));
			cv.put(CalendarContract.Colors.COLOR, mBefor[i]);
			mCtx.getContentResolver().insert(colors, cv);
		}
		// Home is the default calendar, which the delete test expects to be refused.
		prefs().edit().putString("preferences_default_calendar", "" + mHome).commit();
	}

	private android.content.SharedPreferences prefs() {
		// The same preference file and mode the widgets read.
		return mCtx.getSharedPreferences(mCtx.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
	}

	private long calendar(String account, String type, String name, int access, int sync, int visible) {
		ContentValues cv = new ContentValues();
		cv.put(Calendars.ACCOUNT_NAME, account);
		cv.put(Calendars.ACCOUNT_TYPE, type);
		cv.put(Calendars.NAME, name);
		cv.put(Calendars.CALENDAR_DISPLAY_NAME, name);
		// Every calendar starts with palette colour 1, so colour changes show against it.
		cv.put(Calendars.CALENDAR_COLOR, mBefor[1]);
		cv.put(Calendars.CALENDAR_ACCESS_LEVEL, access);
		cv.put(Calendars.OWNER_ACCOUNT, account);
		cv.put(Calendars.SYNC_EVENTS, sync);
		cv.put(Calendars.VISIBLE, visible);
		Uri uri = Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, account).appendQueryParameter(Calendars.ACCOUNT_TYPE, type)
				.build();
		// Inserted as the account's sync adapter, as in StartApp.addCalendar.
		return Long.parseLong(mCtx.getContentResolver().insert(uri, cv).getLastPathSegment());
	}

	/** The calendar row's column, or null when the row is gone. */
	private String column(long id, String col) {
		Cursor c = mCtx.getContentResolver().query(Calendars.CONTENT_URI, new String[] { col }, "_id=?",
				new String[] { "" + id }, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen's Calendars action. */
	private Activity openList() {
		// The main screen is built once per test and reused by later openList calls, with
		// AsyncTask work run inline.
		if (mMain == null) {
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
			idle();
		}
		shadowOf(mMain).clickMenuItem(R.id.menu_calendars);
		// The list is started from the intent the main screen sent, so its result can be fed back
		// to that request.
		mListIntent = shadowOf(mMain).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CalenListActivity.class, mListIntent).setup().get();
	}

	/** Back from the list, as the main screen gets it; the list reports a change. */
	private void closeList(Activity list) {
		finishBack(list);
		assertEquals(2, shadowOf(list).getResultCode());
		// Feeds the list's result back to the main screen, then lets it reload.
		shadowOf(mMain).receiveResult(mListIntent, shadowOf(list).getResultCode(), null);
		idle();
	}

	private static boolean monthShows(String title) {
		// Searches the month page fragment registered under 1500 by both text and content
		// description, so event cells labelled either way count.
		ArrayList<View> found = new ArrayList<View>();
		((Fragment) MonthSubFragment.registeredFragments.get(1500)).getView().findViewsWithText(found, title,
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return !found.isEmpty();
	}

	/** Groups as shown: "account: calendar, calendar". */
	private static List<String> shown(Activity a) {
		// Idles first so rows from pending loads are drawn.
		idle();
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.CalenInfo_lv);
		List<String> groups = new ArrayList<String>();
		// Only rendered rows are children, which is why the class asks for a 900dp-tall screen.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			TextView group = (TextView) v.findViewById(R.id.calendar_group);
			TextView name = (TextView) v.findViewById(R.id.calendar_display_name);
			// A group header starts a new entry; each calendar row after it is appended to the
			// last entry.
			if (group != null) {
				groups.add(group.getText() + ":");
			} else {
				int last = groups.size() - 1;
				groups.set(last, groups.get(last) + " " + name.getText());
			}
		}
		return groups;
	}

	private static View row(Activity a, String name) {
		idle();
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.CalenInfo_lv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.calendar_display_name);
			// Matches by prefix, since a read-only calendar's name carries a suffix.
			if (t != null && t.getText().toString().startsWith(name)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not shown");
	}

	private static boolean checked(Activity a, String name) {
		View r = row(a, name);
		CheckBox box = (CheckBox) r.findViewById(R.id.visible_checkbox);
		// Main-list rows have the visible checkbox; otherwise the row's sync checkbox is read.
		return (box != null ? box : (CheckBox) r.findViewById(R.id.sync_checkbox)).isChecked();
	}

	/** Picks the colour at this index of the open picker. */
	private static void pickColour(int index) {
		idle();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.colors_gridView);
		// Clicks the grid cell at index with no view; the position and the id are both the index.
		grid.performItemClick(null, index, index);
		idle();
	}

	/** Long-presses the row and taps the item of the menu. */
	private static void longPress(Activity a, String name, int item) {
		row(a, name).performLongClick();
		ListView menu = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dia_listview);
		// The row menu is the list in the latest alert dialog.
		menu.performItemClick(null, item, item);
		idle();
	}

	private static void yes(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void finishBack(Activity a) {
		a.findViewById(R.id.home_back_layout).performClick();
		// The back control must finish the screen at once.
		assertTrue(a.isFinishing());
	}

	@Test
	public void listGroupsSyncedCalendarsByAccount() {
		Activity list = openList();
		assertEquals("[CalenMob: Home Work, a@x.com: Team Personal, phone: Phone]", shown(list).toString());
	}

	@Test
	public void tapHidesAndShowsACalendarAndItsEvents() {
		// An event today at 10:00 in Work, which the month view shows while Work is visible.
		StartApp.addEvent(mCtx.getContentResolver(), mWork, "Standup", 0, 10, null);
		Activity list = openList();
		assertTrue(monthShows("Standup"));
		assertTrue(checked(list, "Work"));
		row(list, "Work").performClick();
		// A tap writes VISIBLE straight to the provider, before the list closes.
		assertEquals("0", column(mWork, Calendars.VISIBLE));
		assertFalse(checked(list, "Work"));
		closeList(list);
		// Back on the main screen, the month view reloads without the hidden calendar's event.
		assertFalse(monthShows("Standup"));

		list = openList();
		row(list, "Work").performClick();
		assertEquals("1", column(mWork, Calendars.VISIBLE));
		closeList(list);
		assertTrue(monthShows("Standup"));
	}

	@Test
	public void swatchChangesTheColour() {
		Activity list = openList();
		row(list, "Work").findViewById(R.id.color).performClick();
		pickColour(3);
		assertEquals("" + mBefor[3], column(mWork, Calendars.CALENDAR_COLOR));
		// Other calendars keep their colour.
		assertEquals("" + mBefor[1], column(mHome, Calendars.CALENDAR_COLOR));
		// A Google calendar's colour goes by its account's colour key
		row(list, "Personal").findViewById(R.id.color).performClick();
		pickColour(3);
		// Palette index 3 is stored as the account's key 4, from setUp's i + 1 keys.
		assertEquals("4", column(mPersonal, Calendars.CALENDAR_COLOR_KEY));
		// The row's swatch shows the displayed form of the palette colour.
		assertEquals(EditEventHelper.getCalenColor2Show(mCtx, mBefor[3], 0),
				((ColorDrawable) row(list, "Personal").findViewById(R.id.color).getBackground()).getColor());
		closeList(list);
	}

	@Test
	public void addCreatesALocalCalendarAndRefusesAnEmptyName() {
		Activity list = openList();
		list.findViewById(R.id.add_layout).performClick();
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		ActivityController<AddCalenActivity> c = Robolectric.buildActivity(AddCalenActivity.class, intent).setup();
		AddCalenActivity add = c.get();
		View bar = add.getActionBar().getCustomView();
		// Done with an empty name shows a toast and keeps the screen open.
		bar.findViewById(R.id.action_done).performClick();
		assertEquals(mCtx.getString(R.string.alert_add_calen_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		add.findViewById(R.id.CalenColorLayout).performClick();
		// Palette index 2 becomes the new calendar's colour.
		pickColour(2);
		((EditText) add.findViewById(R.id.calendar_name_et)).setText("Trips");
		bar.findViewById(R.id.action_done).performClick();
		assertTrue(add.isFinishing());
		assertEquals(5, shadowOf(add).getResultCode());
		Cursor cur = mCtx.getContentResolver().query(Calendars.CONTENT_URI, new String[] { Calendars.ACCOUNT_NAME,
				Calendars.ACCOUNT_TYPE, Calendars.CALENDAR_COLOR, Calendars.SYNC_EVENTS, Calendars.VISIBLE,
				Calendars.CALENDAR_ACCESS_LEVEL }, "calendar_displayName=?", new String[] { "Trips" }, null);
		assertTrue(cur.moveToFirst());
		// The new calendar belongs to the app's local account, has the picked colour, is synced
		// and visible, and has owner access.
		assertEquals("CalenMob LOCAL " + mBefor[2] + " 1 1 700", cur.getString(0) + " " + cur.getString(1) + " "
				+ cur.getInt(2) + " " + cur.getInt(3) + " " + cur.getInt(4) + " " + cur.getInt(5));
		cur.close();

		// Hands the add screen's result to the list, which reloads with Trips between Home and
		// Work.
		shadowOf(list).receiveResult(intent, 5, null);
		assertEquals("[CalenMob: Home Trips Work, a@x.com: Team Personal, phone: Phone]", shown(list).toString());
		closeList(list);
	}

	@Test
	public void longPressRenamesAndDeletesButKeepsTheDefault() {
		Activity list = openList();
		// Menu item 0 of a local calendar renames it.
		longPress(list, "Work", 0);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.rename_et)).setText("Office");
		yes(rename);
		assertEquals("Office", column(mWork, Calendars.CALENDAR_DISPLAY_NAME));
		assertTrue(checked(list, "Office"));

		// Item 1 deletes, but the default calendar is refused with a toast and kept.
		longPress(list, "Home", 1);
		assertEquals(mCtx.getString(R.string.alert_default_calen), ShadowToast.getTextOfLatestToast());
		assertEquals("Home", column(mHome, Calendars.CALENDAR_DISPLAY_NAME));

		longPress(list, "Office", 1);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		// The Work row is gone from the provider.
		assertNull(column(mWork, Calendars.CALENDAR_DISPLAY_NAME));
		assertEquals("[CalenMob: Home, a@x.com: Team Personal, phone: Phone]", shown(list).toString());

		// A Google calendar's menu holds Delete only
		longPress(list, "Personal", 0);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(column(mPersonal, Calendars.CALENDAR_DISPLAY_NAME));
	}

	@Test
	public void calendarsToSyncTurnSyncingOnAndOff() {
		Activity list = openList();
		row(list, "Personal").performClick(); // synced but hidden
		list.findViewById(R.id.calen2sync_btn).performClick();
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity sync = Robolectric.buildActivity(Calen2SyncActivity.class, intent).setup().get();
		// The Exchange calendar Team is not listed; the Google calendars are, synced or not, with
		// Holidays marked read only.
		assertEquals("[a@x.com: Holidays( Read only ) Personal]", shown(sync).toString());
		assertTrue(checked(sync, "Personal"));
		assertFalse(checked(sync, "Holidays"));

		// Turning syncing on also makes the calendar visible.
		row(sync, "Holidays").performClick();
		assertEquals("1 1", column(mHolidays, Calendars.SYNC_EVENTS) + " " + column(mHolidays, Calendars.VISIBLE));
		// A colour change reloads the screen; the marks still tell the synced calendars
		row(sync, "Holidays").findViewById(R.id.color).performClick();
		pickColour(0);
		// Picking index 0 stores key 1.
		assertEquals("1", column(mHolidays, Calendars.CALENDAR_COLOR_KEY));
		assertTrue(checked(sync, "Personal"));
		assertTrue(checked(sync, "Holidays"));
		row(sync, "Personal").performClick();
		// Turning syncing off also hides the calendar.
		assertEquals("0 0", column(mPersonal, Calendars.SYNC_EVENTS) + " " + column(mPersonal, Calendars.VISIBLE));

		finishBack(sync);
		assertEquals(2, shadowOf(sync).getResultCode());
		shadowOf(list).receiveResult(intent, 2, null);
		assertEquals("[CalenMob: Home Work, a@x.com: Team Holidays( Read only ), phone: Phone]",
				shown(list).toString());
	}
}
