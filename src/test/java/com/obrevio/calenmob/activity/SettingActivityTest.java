/*
 * Opens SettingActivity from MainActivity's menu and changes one preference through the on-screen
 * list and its dialog. It then hands the settings result back to the same MainActivity and checks
 * the month page or a new event. mMain is built once per test and reused, so back() can deliver
 * the result to the activity that started settings. openSettings records the intent so that
 * receiveResult can match the result to it.
 */
package com.obrevio.calenmob.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.StartApp;
import com.obrevio.calenmob.fragment.MonthSubFragment;
import com.obrevio.calenmob.stub.CalendarProviderStub;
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
import java.util.TimeZone;

/**
 * Settings opened from MainActivity's menu, and what the main screen shows after coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private ContentResolver mCr;
	private long mCal;
	private SharedPreferences sp;
	private ActivityController<MainActivity> mMain;
	private ActivityController<SettingActivity> mSettings;
	private Intent mSettingsIntent;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		mCr = RuntimeEnvironment.getApplication().getContentResolver();
		// addCalendar returns the new calendar id, which the Flight event is filed under.
		mCal = StartApp.addCalendar(mCr, "Personal");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context c = RuntimeEnvironment.getApplication();
		sp = c.getSharedPreferences(c.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		// Setting this flag before any launch matches the state after the Tiny Calendar prompt is
		// answered, as in PromptsTest, so that prompt is not expected here.
		sp.edit().putBoolean("isToTinyCalendar", true).commit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void openSettings() {
		// MainActivity is built only once, so later calls reopen settings from the same main
		// screen that back() feeds the result to.
		if (mMain == null) {
			mMain = Robolectric.buildActivity(MainActivity.class).setup();
			idle();
		}
		shadowOf(mMain.get()).clickMenuItem(R.id.menu_settings);
		mSettingsIntent = shadowOf(mMain.get()).getNextStartedActivityForResult().intent;
		// Settings is kept as a controller, so later helpers read the current activity through
		// mSettings.get().
		mSettings = Robolectric.buildActivity(SettingActivity.class, mSettingsIntent).setup();
		idle();
	}

	/** Position of the preference `key` in the list shown, or -1. */
	private int row(String key) {
		ListView lv = (ListView) mSettings.get().findViewById(android.R.id.list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Items of the preference list are Preference objects, matched by key; the first row
			// with that key wins.
			if (key.equals(((Preference) lv.getAdapter().getItem(i)).getKey())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row of the preference `key`, then the row of the dialog it opens that starts with `item`. */
	private void choose(String key, String item) {
		((ListView) mSettings.get().findViewById(android.R.id.list)).performItemClick(null, row(key), 0);
		// Lets the dialog opened by the row tap appear before it is read.
		idle();
		// A null item is for rows that open a sub-screen or toggle instead of showing a list
		// dialog, as with the notification rows.
		if (item != null) {
			ListView dl = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			ListAdapter a = dl.getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				// The first entry starting with item is chosen, so a prefix such as Monday, Dark
				// or Asia/Tokyo is enough.
				if (a.getItem(i).toString().startsWith(item)) {
					dl.performItemClick(null, i, i);
					break;
				}
			}
			idle();
		}
	}

	/** Leaves settings by the bar's back button; MainActivity gets the result (3 rebuilds it). */
	private MainActivity back() {
		mSettings.get().findViewById(R.id.home_back_layout).performClick();
		assertTrue(mSettings.get().isFinishing());
		// Delivers the settings result code to MainActivity as the answer to the captured intent,
		// then idles so the rebuild it triggers finishes.
		shadowOf(mMain.get()).receiveResult(mSettingsIntent, shadowOf(mSettings.get()).getResultCode(), null);
		idle();
		return mMain.get();
	}

	private static View monthPage() {
		return ((Fragment) MonthSubFragment.registeredFragments.get(1500)).getView();
	}

	private static String firstColumn() {
		// The first child of weeks_layout is the first weekday label: Sun by default, Mon after
		// the change.
		return ((TextView) ((ViewGroup) monthPage().findViewById(R.id.weeks_layout)).getChildAt(0)).getText().toString();
	}

	@Test
	public void weekStartChangesFirstColumnOfMonthGrid() {
		openSettings();
		assertEquals("Sun", firstColumn());
		choose("preferences_week_starts", "Monday");
		back();
		// The result code was 3, and is_setting_change is false again after MainActivity handled
		// it.
		assertEquals(3, shadowOf(mSettings.get()).getResultCode());
		assertFalse(sp.getBoolean("is_setting_change", true));
		assertEquals("Mon", firstColumn());
		// Finds the date of the grid's first cell by stepping back from the 1st in the home zone
		// to a Monday; if the 1st is a Wednesday, the grid starts two days earlier, in the
		// previous month.
		GregorianCalendar first = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		first.set(Calendar.DAY_OF_MONTH, 1);
		while (first.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			first.add(Calendar.DAY_OF_MONTH, -1);
		}
		View cell = monthPage().findViewById(R.id.month_container1).findViewById(R.id.month_event1);
		assertTrue(cell.getContentDescription().toString().startsWith("" + first.get(Calendar.DAY_OF_MONTH)));
	}

	/** The time shown in the month view's list for the day's first event. */
	private static String shownTime(String title) {
		ArrayList<View> cells = new ArrayList<View>();
		// Cells are found by a content description containing the title; clicking the first one
		// fills month_event_list for that day.
		monthPage().findViewsWithText(cells, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		cells.get(0).performClick();
		ListView list = (ListView) monthPage().findViewById(R.id.month_event_list);
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(R.id.event_type)).getText().toString();
	}

	@Test
	public void homeTimeZoneMovesShownTimeOfEvent() {
		// 02:00 UTC on the 15th: 06:00 in Dubai, 11:00 in Tokyo (neither has summer time).
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), 15, 2, 0, 0);
		utc.set(Calendar.MILLISECOND, 0);
		ContentValues v = new ContentValues();
		v.put(Events.CALENDAR_ID, mCal);
		v.put(Events.TITLE, "Flight");
		v.put(Events.DTSTART, utc.getTimeInMillis());
		v.put(Events.DTEND, utc.getTimeInMillis() + 3600000L);
		v.put(Events.EVENT_TIMEZONE, "UTC");
		mCr.insert(Events.CONTENT_URI, v);
		sp.edit().putString("preferences_home_tz", "Asia/Dubai").commit();

		openSettings();
		assertTrue(shownTime("Flight"), shownTime("Flight").contains("6:00"));
		choose("preferences_home_tz", "Asia/Tokyo");
		assertEquals("Asia/Tokyo", sp.getString("preferences_home_tz", ""));
		// Choosing the zone sets MyApplication's RAW at once, before leaving settings, to 9 *
		// 3600000 for Tokyo.
		assertEquals(9 * 3600000, MyApplication.getInstance().RAW);
		back();
		// After the rebuild the same UTC start is shown as 11:00.
		assertTrue(shownTime("Flight"), shownTime("Flight").contains("11:00"));
	}

	@Test
	public void darkThemeRecreatesSettingsAndMainScreen() {
		openSettings();
		choose("preferences_default_theme", "Dark");
		// the settings screen was built again, with the dark bar
		SettingActivity again = mSettings.get();
		int dark = again.getResources().getColor(R.color.bottom_viewpager_bg_dark_color);
		// The settings screen built again after the theme change uses the dark colour for its bar.
		assertEquals(dark, ((ColorDrawable) again.findViewById(R.id.actionbar_layout).getBackground()).getColor());
		back();
		// Once MainActivity has handled the result, the month page background uses main_bg_dark.
		assertEquals(again.getResources().getColor(R.color.main_bg_dark), ((ColorDrawable) monthPage().getBackground()).getColor());
	}

	@Test
	public void newEventGoesToDefaultCalendarChosen() throws Exception {
		long work = StartApp.addCalendar(mCr, "Work");
		openSettings();
		choose("preferences_default_calendar", "Work");
		MainActivity main = back();

		shadowOf(main).clickMenuItem(R.id.menu_new_event);
		// The new-event screen is built from the intent MainActivity sent after the default
		// calendar changed.
		EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		((EditText) edit.findViewById(R.id.EventTitle_et)).setText("Review");
		edit.findViewById(R.id.dayfragment_event_save_rl).performClick();
		// The editor finishes only after the save completes, so this polls up to 500 times at 10
		// ms, idling each time.
		for (int i = 0; i < 500 && !edit.isFinishing(); i++) {
			Thread.sleep(10);
			idle();
		}
		Cursor c = mCr.query(Events.CONTENT_URI, new String[] { Events.CALENDAR_ID }, Events.TITLE + "=?",
				new String[] { "Review" }, null);
		assertTrue(c.moveToFirst());
		// The saved event belongs to the Work calendar chosen as the default.
		assertEquals(work, c.getLong(0));
		c.close();
	}

	@Test
	public void notificationSwitchTurnsRemindersOn() {
		openSettings();
		// Opens the notification sub-screen; the reminder flag stays false until the show switch
		// is tapped.
		choose("preferences_notification", null);
		assertFalse(sp.getBoolean("preferences_is_notification", false));
		choose("preferences_notification_show", null);
		assertTrue(sp.getBoolean("preferences_is_notification", false));
		// Back leaves the sub-screen first, then settings.
		mSettings.get().findViewById(R.id.home_back_layout).performClick();
		idle();
		// The first back only leaves the sub-screen, so settings is not finishing and the
		// week-start row is listed again.
		assertFalse(mSettings.get().isFinishing());
		assertTrue(row("preferences_week_starts") >= 0);
		back();
	}

	@Test
	public void toneThatNoLongerExistsLeavesTheToneSummaryAsItWas() {
		// no ringtone answers these tones, so the lookup gives null
		sp.edit().putString("preferences_notification_tone", "content://media/internal/audio/media/404").commit();
		openSettings();
		choose("preferences_notification", null);
		Preference tone = (Preference) ((ListView) mSettings.get().findViewById(android.R.id.list)).getAdapter()
				.getItem(row("preferences_notification_tone"));
		// A tone URI that no ringtone answers leaves the summary null, and changing to another
		// such URI keeps it null.
		assertNull(tone.getSummary());
		// as the tone picker stores the tone chosen
		sp.edit().putString("preferences_notification_tone", "content://media/internal/audio/media/405").commit();
		idle();
		assertNull(tone.getSummary());
	}
}
