/*
 * Drives MainActivity through repeated launches under Robolectric and checks two start-up prompts.
 * The first is a rate-me dialog fragment, controlled by counters in the "app_rater_new"
 * preferences. The second is a toTinyCalendarDialog, whose answer is kept in the default shared
 * preferences. Each test seeds the counters with commit so the next launch reads them, launches,
 * and then inspects either the fragment tagged "rate_me" or the dialogs that ShadowDialog
 * recorded.
 */
package com.obrevio.calenmob.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.CalendarContract;

import com.obrevio.calenmob.stub.CalendarProviderStub;
import com.obrevio.calenmob.view.toTinyCalendarDialog;
import com.obrevio.calenmobfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The rate-me and Tiny Calendar prompts MainActivity shows at its start.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
	private static final long DAY = 24 * 3600000L;
	private SharedPreferences rater;
	private SharedPreferences sp;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		// AsyncTask work runs inline on the calling thread, so anything a launch schedules that
		// way is already done when launch returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context c = RuntimeEnvironment.getApplication();
		rater = c.getSharedPreferences("app_rater_new", 0);
		sp = c.getSharedPreferences(c.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
	}

	private static MainActivity launch() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs posted main-looper work, such as dialogs shown after setup, before the caller looks
		// at the activity.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static Dialog rateMe(MainActivity a) {
		DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag("rate_me");
		// Null when no fragment with that tag was added, so assertNull shows the prompt was not
		// raised.
		return f == null ? null : f.getDialog();
	}

	private static int tinyPrompts() {
		int n = 0;
		// The count covers every dialog shown so far in the test, not just the latest launch, so
		// callers compare counts before and after a launch.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += d instanceof toTinyCalendarDialog ? 1 : 0;
		}
		return n;
	}

	/** Launch counters one launch short of the prompt: 6 launches, the first 4 days ago. */
	private void almostDue() {
		rater.edit().putLong("launch_count", 6).putLong("first_launch_time", System.currentTimeMillis() - 4 * DAY).commit();
	}

	@Test
	public void rateMeShowsOnceDueAndRateNowOpensStoreForGood() {
		// Nine launches but only one day since the first launch, which the next assertion shows is
		// not enough.
		rater.edit().putLong("launch_count", 9).putLong("first_launch_time", System.currentTimeMillis() - DAY).commit();
		assertNull("not before 3 days", rateMe(launch()));
		almostDue();
		// Taken before the launch so the check after it can show that the launch raising rate-me
		// adds no Tiny Calendar prompt.
		int tiny = tinyPrompts();
		MainActivity a = launch();
		Dialog d = rateMe(a);
		assertTrue(d.isShowing());
		assertEquals("not on the same launch", tiny, tinyPrompts());

		d.findViewById(R.id.RateMeNow_tv).performClick();
		// Rate now starts an activity for the store URI and dismisses the dialog, and from then on
		// even due counters raise no prompt.
		assertEquals("market://details?id=com.obrevio.calenmobfree", shadowOf(a).getNextStartedActivity().getDataString());
		assertFalse(d.isShowing());
		almostDue();
		assertNull(rateMe(launch()));
	}

	@Test
	public void notNowResetsCounters() {
		almostDue();
		long before = System.currentTimeMillis();
		// Not now zeroes launch_count, restarts first_launch_time at the click, keeps
		// flag_dont_show false and counts one refusal in rate_count, so the next launch is no
		// longer due.
		rateMe(launch()).findViewById(R.id.RateNoooooo_tv).performClick();
		assertEquals(0, rater.getLong("launch_count", -1));
		assertTrue(rater.getLong("first_launch_time", 0) >= before);
		assertFalse(rater.getBoolean("flag_dont_show", true));
		assertEquals(1, rater.getLong("rate_count", 0));
		assertNull(rateMe(launch()));
	}

	@Test
	public void tinyCalendarPromptStopsAfterAnswer() {
		launch();
		assertEquals(1, tinyPrompts());
		toTinyCalendarDialog d = (toTinyCalendarDialog) ShadowDialog.getLatestDialog();
		// Tapping textView2 closes the prompt and sets isToTinyCalendar; the idle runs the work
		// posted by the click.
		d.findViewById(R.id.textView2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertTrue(sp.getBoolean("isToTinyCalendar", false));
		// The count stays at 1 from the first launch, so the second launch showed no new prompt.
		launch();
		assertEquals(1, tinyPrompts());
	}
}
