/*
 * Checks reminder scheduling and notifications end to end. setUp sets the JVM zone to New York and
 * saves, through the app's helpers, a timed event with two reminders and an all-day event with
 * one. schedule delivers the provider's change broadcast to the receivers the package manager
 * resolves; runStarted then runs EventService and waits until it stops itself. fireAll fires the
 * recorded alarms and collects what the notification manager holds, and HeldProvider lets one test
 * block the first reminder lookup so that two scheduling runs overlap. tearDown puts the default
 * zone back, so no other test sees the change.
 */
package com.obrevio.calenmob.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.Settings;

import com.obrevio.calenmob.DataObject.DOReminder;
import com.obrevio.calenmob.StartApp;
import com.obrevio.calenmob.activity.MainActivity;
import com.obrevio.calenmob.stub.CalendarProviderStub;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.ReminderHelper;
import com.obrevio.calenmobfree.R;

/**
 * Reminders: events saved through the provider are scheduled by EventService (started at the
 * app's start and by the provider's change broadcast), the alarms post notifications, Snooze
 * re-arms them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {
	/**
	 * One minute in milliseconds.
	 */
	private static final long MIN = 60000L;
	private Application mApp;
	private TimeZone mZone;
	// Tomorrow 10:00 local: "Dentist" at "Main St #5", reminders 15 min (alert) and 60 min (e-mail).
	private long mDentist;
	// The day after tomorrow, all day, no title, reminder 15 min (default method).
	private GregorianCalendar mAllDay;

	@Before
	public void setUp() {
		// Kept so tearDown can restore the JVM's zone.
		mZone = TimeZone.getDefault();
		// West of UTC, where an all-day UTC midnight is the evening before.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		// Cleared because the latches are static and would otherwise carry over from the test that
		// sets them.
		Robolectric.setupContentProvider(HeldProvider.class, CalendarContract.AUTHORITY);
		HeldProvider.sHeld = null;
		mApp = RuntimeEnvironment.getApplication();
		// A fixed date format in system settings makes the notification text predictable.
		Settings.System.putString(mApp.getContentResolver(), Settings.System.DATE_FORMAT, "yyyy-MM-dd");
		long cal = StartApp.addCalendar(mApp.getContentResolver(), "Personal");
		GregorianCalendar g = new GregorianCalendar();
		g.add(Calendar.DAY_OF_MONTH, 1);
		g.set(Calendar.HOUR_OF_DAY, 10);
		g.set(Calendar.MINUTE, 0);
		g.set(Calendar.SECOND, 0);
		g.set(Calendar.MILLISECOND, 0);
		mDentist = g.getTimeInMillis();
		long id = save(cal, "Dentist", mDentist, mDentist + 60 * MIN, 0, "Main St #5");
		reminder(id, 15, Reminders.METHOD_ALERT);
		reminder(id, 60, Reminders.METHOD_EMAIL);
		// Moves g one more day; only its date is used below.
		g.add(Calendar.DAY_OF_MONTH, 1);
		// The day after tomorrow as UTC midnight, the way all-day events are stored; in New York
		// that instant is 19:00 or 20:00 of the evening before.
		mAllDay = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		mAllDay.clear();
		mAllDay.set(g.get(Calendar.YEAR), g.get(Calendar.MONTH), g.get(Calendar.DAY_OF_MONTH));
		// 1440 minutes is one full day.
		id = save(cal, null, mAllDay.getTimeInMillis(), mAllDay.getTimeInMillis() + 1440 * MIN, 1, null);
		reminder(id, 15, Reminders.METHOD_DEFAULT);
	}

	/** The calendar stand-in, whose next reminder lookup a test can hold until it lets it go. */
	public static class HeldProvider extends CalendarProviderStub {
		/**
		 * Shared with the test thread: sHeld tells the test that a lookup is being held, and sGo
		 * lets that lookup go on.
		 */
		static CountDownLatch sHeld, sGo;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only reminder queries are held, and only while sHeld is above zero; countDown takes
			// it to zero, so only the first such lookup waits.
			if (sHeld != null && uri.equals(Reminders.CONTENT_URI) && sHeld.getCount() > 0) {
				sHeld.countDown();
				try {
					// Waits at most five seconds; an interrupt or a timeout simply lets the query
					// run.
					sGo.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			return super.query(uri, projection, selection, args, sortOrder);
		}
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
	}

	private long save(long cal, String title, long start, long end, int allDay, String location) {
		ContentValues v = new ContentValues();
		v.put(Events.CALENDAR_ID, cal);
		v.put(Events.TITLE, title);
		v.put(Events.DTSTART, start);
		v.put(Events.DTEND, end);
		v.put(Events.ALL_DAY, allDay);
		// All-day rows use UTC, and timed rows use the default zone.
		v.put(Events.EVENT_TIMEZONE, allDay == 1 ? "UTC" : TimeZone.getDefault().getID());
		v.put(Events.EVENT_LOCATION, location);
		// Saved through the app's own helper rather than through the resolver directly.
		return new EventDataBaseHelper().insertEventForCalendar(mApp, v);
	}

	private void reminder(long eventId, int minutes, int method) {
		DOReminder r = new DOReminder();
		r.setEvent_id(eventId);
		r.setMinutes(minutes);
		r.setMethod(method);
		new ReminderHelper(mApp).newReminder(r);
	}

	private static void idle() {
		// Runs what is queued on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the next started service, which must be of this class, as the host would. */
	private void runStarted(Class<?> cls) throws Exception {
		Intent i = shadowOf(mApp).getNextStartedService();
		// The widgets' services, which the same broadcast starts, are the widget tests' part.
		while (!i.getComponent().getClassName().startsWith(EventService.class.getPackage().getName())) {
			i = shadowOf(mApp).getNextStartedService();
		}
		// The first service from this package must be the expected one, or the test fails.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		if (cls == EventService.class) {
			// Created and started with start id 1, as the host would do for a first start.
			EventService s = Robolectric.buildService(EventService.class, i).create().startCommand(0, 1).get();
			// It schedules on its own thread and stops itself when done.
			for (int n = 0; !shadowOf(s).isStoppedBySelf(); n++) {
				if (n > 500) {
					fail("EventService did not finish");
				}
				Thread.sleep(20);
			}
		} else {
			// Started without waiting for the service to stop itself.
			Robolectric.buildService(EventintentService.class, i).create().startCommand(0, 1);
		}
	}

	private ShadowAlarmManager alarms() {
		// Robolectric's shadow records alarms instead of setting them, so tests can read and fire
		// them.
		return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * The provider's change broadcast after the save starts EventService; runs it. Robolectric
	 * registers manifest receivers without their data filters, so the host's part is done here:
	 * the package manager resolves the broadcast (data content://com.android.calendar) and it is
	 * handed to the receivers it names.
	 */
	private List<ScheduledAlarm> schedule() throws Exception {
		// Runs what is queued first, so the save's broadcast is among the recorded intents.
		idle();
		for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
			// Each resolved receiver is built with its public no-argument constructor and called
			// directly.
			for (ResolveInfo r : mApp.getPackageManager().queryBroadcastReceivers(i, 0)) {
				((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(mApp, i);
			}
		}
		// Runs the EventService start that the receiver made.
		runStarted(EventService.class);
		return alarms().getScheduledAlarms();
	}

	private List<Notification> fireAll(List<ScheduledAlarm> list) throws InterruptedException {
		// Iterates over a copy, so alarms set or removed while one fires do not disturb the loop;
		// the 2 ms sleep keeps two notifications from getting the same id.
		for (ScheduledAlarm a : new ArrayList<ScheduledAlarm>(list)) {
			alarms().fireAlarm(a);
			idle();
			// The notification id is the clock's millisecond; alarms fire at their own times.
			Thread.sleep(2);
		}
		return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification n, String key) {
		CharSequence s = n.extras.getCharSequence(key);
		// A missing extra gives null rather than failing.
		return s == null ? null : s.toString();
	}

	@Test
	public void alarmsAtStartMinusEachReminder() throws Exception {
		// The app's start schedules the saved reminders.
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		runStarted(EventService.class);
		ArrayList<Long> times = new ArrayList<Long>();
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			// Every alarm wakes the device at a wall-clock time and goes to EventReceiver with the
			// calenMobNotification action.
			assertEquals(AlarmManager.RTC_WAKEUP, a.type);
			Intent i = shadowOf(a.operation).getSavedIntent();
			assertEquals("calenMobNotification", i.getAction());
			assertEquals(EventReceiver.class.getName(), i.getComponent().getClassName());
			times.add(a.triggerAtTime);
		}
		// The all-day reminder counts from local midnight of its date, not from UTC midnight.
		GregorianCalendar local = new GregorianCalendar();
		// mAllDay's fields are read in UTC, which gives the event's date. Example: in winter, UTC
		// midnight is 19:00 in New York the evening before, so counting from it would ring at
		// 18:45; counting from New York midnight gives 23:45 of the evening before.
		local.clear();
		local.set(mAllDay.get(Calendar.YEAR), mAllDay.get(Calendar.MONTH), mAllDay.get(Calendar.DAY_OF_MONTH));
		// Three alarms, because the e-mail reminder is scheduled too.
		assertEquals(3, times.size());
		assertTrue(times.toString(), times.contains(mDentist - 15 * MIN));
		assertTrue(times.toString(), times.contains(mDentist - 60 * MIN));
		assertTrue(times.toString(), times.contains(local.getTimeInMillis() - 15 * MIN));
	}

	@Test
	public void twoStartsCloseTogetherScheduleEachReminderOnce() throws Exception {
		// Created but not started, so the test drives its runnable itself.
		EventService s = Robolectric.buildService(EventService.class).create().get();
		HeldProvider.sHeld = new CountDownLatch(1);
		HeldProvider.sGo = new CountDownLatch(1);
		// Each start runs the service's runnable on a new thread, as onStart does; the first waits
		// in its first reminder lookup while the second comes in.
		Thread first = new Thread(s.runnable), second = new Thread(s.runnable);
		first.start();
		// Waits until the first run is parked in its reminder lookup.
		assertTrue(HeldProvider.sHeld.await(5, TimeUnit.SECONDS));
		second.start();
		// Gives the second run up to a second to finish or block before the first run is let go.
		second.join(1000);
		HeldProvider.sGo.countDown();
		first.join();
		second.join();
		// Three alarms and an event count of three, not six, so each reminder was scheduled once
		// across both runs.
		assertEquals(3, alarms().getScheduledAlarms().size());
		assertEquals(3, mApp.getSharedPreferences("notification_service", 0).getInt("eventnum", 0));
	}

	@Test
	public void reminderShowsTitleTimeMapAndSnooze() throws Exception {
		// Posting needs this preference on; notificationsOffPostNothing leaves it unset.
		mApp.getSharedPreferences(mApp.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean("preferences_is_notification", true).commit();
		// The e-mail reminder posts nothing.
		List<Notification> shown = fireAll(schedule());
		// Two notifications: one for the Dentist alert and one for the all-day event.
		assertEquals(2, shown.size());
		Notification dentist = null, allDay = null;
		for (Notification n : shown) {
			if ("Dentist".equals(text(n, Notification.EXTRA_TITLE))) {
				dentist = n;
			} else {
				allDay = n;
			}
		}
		// The text is the date in the set format, followed by the 24-hour start time in the
		// default zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(mDentist) + " 10:00", text(dentist, Notification.EXTRA_TEXT));
		assertEquals(2, dentist.actions.length);
		assertEquals(mApp.getString(R.string.map_label), dentist.actions[0].title.toString());
		Uri geo = shadowOf(dentist.actions[0].actionIntent).getSavedIntent().getData();
		// The map action carries a geo URI whose query is the event's location.
		assertEquals("0.0,0.0?q=Main St #5", geo.getSchemeSpecificPart());
		assertEquals(mApp.getString(R.string.snooze_label), dentist.actions[1].title.toString());
		// Snooze goes to this app's receiver alone, and no one can change what it carries.
		assertEquals(EventReceiver.class.getName(),
				shadowOf(dentist.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(dentist.actions[1].actionIntent).isImmutable());

		// No title and no location: "no title", the event's own date, Snooze only.
		assertEquals(mApp.getString(R.string.no_title_label), text(allDay, Notification.EXTRA_TITLE));
		// The date is read in UTC; in the New York zone the same instant falls on the evening
		// before.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(utc.format(mAllDay.getTime()), text(allDay, Notification.EXTRA_TEXT));
		// There is no location, so there is no map action.
		assertEquals(1, allDay.actions.length);
		assertEquals(mApp.getString(R.string.snooze_label), allDay.actions[0].title.toString());
	}

	@Test
	public void snoozeCancelsAndFiresAgainAfterTheSetDelay() throws Exception {
		mApp.getSharedPreferences(mApp.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean("preferences_is_notification", true)
				.putString("preferences_notification_snooze", "1 hour").commit();
		ScheduledAlarm first = null;
		for (ScheduledAlarm a : schedule()) {
			// Picks the timed event's 15-minute alert alarm.
			if (a.triggerAtTime == mDentist - 15 * MIN) {
				first = a;
			}
		}
		Notification n = fireAll(Collections.singletonList(first)).get(0);
		// Pressing Snooze sends its pending intent to EventReceiver; idle delivers it, and
		// runStarted then expects EventintentService to have been started.
		n.actions[1].actionIntent.send();
		idle();
		// before and after bracket the service run, so the new alarm must fall one hour after some
		// moment within it.
		long before = System.currentTimeMillis();
		runStarted(EventintentService.class);
		long after = System.currentTimeMillis();
		// The shown notification was cancelled.
		assertEquals(0, shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		ScheduledAlarm again = null;
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			if (a.triggerAtTime >= before + 60 * MIN && a.triggerAtTime <= after + 60 * MIN) {
				again = a;
			}
		}
		List<Notification> shown = fireAll(Collections.singletonList(again));
		assertEquals(1, shown.size());
		// Firing the new alarm posts the Dentist reminder again.
		assertEquals("Dentist", text(shown.get(0), Notification.EXTRA_TITLE));
	}

	@Test
	public void notificationsOffPostNothing() throws Exception {
		// Without preferences_is_notification set to true, firing every alarm posts nothing.
		assertTrue(fireAll(schedule()).isEmpty());
	}
}
