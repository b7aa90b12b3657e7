/*
 * Gives the calendar page tests a shared fixture. setUp registers the provider stub, makes one
 * calendar and writes the home-zone and week preferences; insertEvent and row then write and read
 * event rows through the content resolver. open starts MainActivity on a view, and settle pumps
 * both real time and the main looper so that background loads and save threads finish. views,
 * eventOf and drag find event views, read the event a view shows, and feed the page's own drag
 * listener the events a real drag would send. Every helper reads the static app and calId, so
 * setUp must run before any of them.
 */
package com.obrevio.calenmob.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obrevio.calenmob.DataObject.DODrop;
import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.StartApp;
import com.obrevio.calenmob.activity.MainActivity;
import com.obrevio.calenmob.stub.CalendarProviderStub;
import com.obrevio.calenmob.view.TextViewBorder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Provider rows, waiting for the pages' loads and drags, for the calendar page tests. */
class PageTestSupport {
	/**
	 * Times are built in this zone, and the same zone is written as the home zone, so expected
	 * millis match what the pages show; DAY is 86,400,000 ms.
	 */
	static final String TZ = "Asia/Shanghai";
	static final long HOUR = 3600000L, DAY = 24 * HOUR;
	/**
	 * Static, and rewritten by every setUp call, so each test gets a fresh provider and calendar
	 * id.
	 */
	static Application app;
	static SharedPreferences sp;
	static long calId;

	/** The provider with one local calendar (the default one), home zone Shanghai, weeks from Monday. */
	static void setUp() {
		// Registered before addCalendar so the resolver's calendar URIs reach the stub.
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		app = RuntimeEnvironment.getApplication();
		calId = StartApp.addCalendar(app.getContentResolver(), "Home");
		// The package name plus _preferences is the file name Android uses for an app's default
		// preferences.
		sp = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		// commit writes at once, so an activity opened afterwards already sees these values; the
		// default calendar id is stored as a string.
		sp.edit().putString("preferences_home_tz", TZ).putString("preferences_week_starts", "Monday")
				.putString("preferences_default_calendar", "" + calId).putBoolean("not_sync_first_local", false).commit();
	}

	/** Today at hour:00 in the home zone, moved by days. */
	static GregorianCalendar today(int days, int hour) {
		// Starts from now in the home zone, not the JVM's default zone, and days are added before
		// the hour is set. Example: today(1, 0) is tomorrow's midnight, and today(1, 0) - 1 is the
		// last millisecond of today.
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(TZ));
		gc.add(GregorianCalendar.DAY_OF_MONTH, days);
		gc.set(GregorianCalendar.HOUR_OF_DAY, hour);
		gc.set(GregorianCalendar.MINUTE, 0);
		gc.set(GregorianCalendar.SECOND, 0);
		gc.set(GregorianCalendar.MILLISECOND, 0);
		return gc;
	}

	/** UTC midnight of gc's home-zone date, as all-day events are stored. */
	static long utcDay(GregorianCalendar gc) {
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear zeroes the time fields, so only the date set next remains. Example: 07:00 in
		// Shanghai is 23:00 UTC of the day before, yet this returns UTC midnight of the Shanghai
		// date.
		utc.clear();
		utc.set(gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH), gc.get(GregorianCalendar.DAY_OF_MONTH));
		return utc.getTimeInMillis();
	}

	static long insertEvent(String title, long start, long end, boolean allDay) {
		return insertEvent(title, start, end, allDay, null);
	}

	/** An event row; a repeating one (rrule set) lasts end - start. */
	static long insertEvent(String title, long start, long end, boolean allDay, String rrule) {
		ContentValues v = new ContentValues();
		v.put(Events.CALENDAR_ID, calId);
		v.put(Events.TITLE, title);
		v.put(Events.DTSTART, start);
		// Timed single events get DTEND, and repeating ones get a DURATION instead, as the
		// provider's contract asks for one or the other.
		if (rrule == null) {
			v.put(Events.DTEND, end);
		} else {
			v.put(Events.RRULE, rrule);
			// Seconds in ISO 8601 form: a one-hour event gives P3600S.
			v.put(Events.DURATION, "P" + (end - start) / 1000 + "S");
		}
		v.put(Events.ALL_DAY, allDay ? 1 : 0);
		// All-day rows are kept in UTC, matching utcDay; timed rows are kept in the home zone.
		v.put(Events.EVENT_TIMEZONE, allDay ? "UTC" : TZ);
		// The new row's id is the last segment of the URI that insert returns.
		return Long.parseLong(app.getContentResolver().insert(Events.CONTENT_URI, v).getLastPathSegment());
	}

	/** dtstart, dtend and allDay of the event row. */
	static long[] row(long id) {
		// Columns come back in projection order, so tests compare the result with
		// assertArrayEquals as {dtstart, dtend, allDay}.
		Cursor c = app.getContentResolver().query(Events.CONTENT_URI, new String[] { Events.DTSTART, Events.DTEND,
				Events.ALL_DAY }, Events._ID + "=?", new String[] { "" + id }, null);
		c.moveToFirst();
		long[] r = { c.getLong(0), c.getLong(1), c.getLong(2) };
		c.close();
		return r;
	}

	/** MainActivity showing the view of the menu item. */
	static FragmentActivity open(int menuItem) throws InterruptedException {
		// visible attaches the window so views get laid out, which the tests' getTop and getX
		// checks need.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		shadowOf(a).clickMenuItem(menuItem);
		// Lets the chosen view's pages finish loading before the caller looks at them.
		settle();
		return a;
	}

	/** The view of today's page (position 1500) of the pager the activity holds. */
	static View page(FragmentActivity a, Class<?> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Several pages of the same type exist at once; only the one whose position argument
			// is 1500 is returned.
			if (type.isInstance(f) && (Integer) f.getArguments().getSerializable("position") == 1500) {
				return f.getView();
			}
		}
		return null;
	}

	static View find(View v, String id) {
		// Looks ids up by name, for ids built at run time such as hourday3 or day2.
		return v.findViewById(v.getResources().getIdentifier(id, "id", v.getContext().getPackageName()));
	}

	/** Lets the pages' loads (background tasks that wait 300-500 ms) and the save threads finish. */
	static void settle() throws InterruptedException {
		// 25 rounds of a 60 ms real sleep plus 60 ms of looper time, about 1.5 s of each. The
		// sleep lets background threads run, and idleFor runs main-thread posts that fall due
		// within that span.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(60);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		}
	}

	/** The event views (text borders) under root tagged with title or ending with it. */
	static ArrayList<TextViewBorder> views(View root, String title) {
		ArrayList<TextViewBorder> out = new ArrayList<TextViewBorder>();
		// Matches on the tag, or on text ending with a newline and the title; a view whose last
		// line is Dentist matches Dentist, but one ending in Dentist 2 does not.
		if (root instanceof TextViewBorder && (title.equals(root.getTag())
				|| ((TextViewBorder) root).getText().toString().endsWith("\n" + title))) {
			out.add((TextViewBorder) root);
		}
		// Walks the whole tree and keeps every match, so the size tells a test whether an event is
		// shown twice.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) root).getChildAt(i), title));
			}
		}
		return out;
	}

	/** The event a view shows: a tap opens its details with it. */
	static DOEvent eventOf(View tvb) {
		// The tap opens the event's detail dialog on the framework fragment manager, not on the
		// support one.
		tvb.performClick();
		android.app.FragmentManager fm = ((android.app.Activity) tvb.getContext()).getFragmentManager();
		// Runs the pending show so the dialog fragment can be found right away.
		fm.executePendingTransactions();
		// The dialog is dismissed before returning so it does not cover the page; the event comes
		// from its doe argument.
		android.app.Fragment f = fm.findFragmentByTag("");
		((android.app.DialogFragment) f).dismissAllowingStateLoss();
		return (DOEvent) f.getArguments().getSerializable("doe");
	}

	/** The drag listener that the page set on target. */
	private static View.OnDragListener dragListener(View target) throws Exception {
		// View has no getter for its drag listener, so it is read through the private
		// listener-info object; target must be a view the page gave a drag listener.
		Field f = View.class.getDeclaredField("mListenerInfo");
		f.setAccessible(true);
		Object info = f.get(target);
		Field g = info.getClass().getDeclaredField("mOnDragListener");
		g.setAccessible(true);
		return (View.OnDragListener) g.get(info);
	}

	/** Drags the event view tvb onto target at (x, y), as a long press on it starts the drag: started, entered, location, drop, ended. */
	static void drag(TextViewBorder tvb, View target, float x, float y) throws Exception {
		// The local state carries the event and its view, as the page's own drag start does;
		// eventOf taps tvb, which opens and closes its dialog.
		DODrop drop = new DODrop();
		drop.setDoe(eventOf(tvb));
		drop.setTvb(tvb);
		View.OnDragListener listener = dragListener(target);
		ClipDescription desc = new ClipDescription(drop.getDoe().getTitle(), new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN });
		// Each event goes straight to the target's listener, at the same point and with result
		// true, so no other view's listener sees the drag.
		int[] actions = { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_LOCATION,
				DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED };
		for (int action : actions) {
			listener.onDrag(target, DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(drop)
					.setClipDescription(desc).setResult(true).build());
		}
		// The drop saves on another thread and reloads the page; waiting here lets tests read the
		// saved row afterwards.
		settle();
	}

	/** Ends a drag of tvb (showing doe) over target without a drop, as when it is let go outside the pages. */
	static void endDrag(TextViewBorder tvb, DOEvent doe, View target) throws Exception {
		// Sends only ACTION_DRAG_ENDED with result false and does not settle, so the caller
		// decides what runs next. doe is passed in because eventOf would tap the view.
		DODrop drop = new DODrop();
		drop.setDoe(doe);
		drop.setTvb(tvb);
		dragListener(target).onDrag(target, DragEventBuilder.newBuilder()
				.setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(drop).setResult(false).build());
	}

	/** The clock threads (TimeThread) of the page fragment that are alive. */
	static int timeThreads(Fragment fragment) throws Exception {
		int n = 0;
		// Scans every thread in the JVM. this$0 is the field where an inner class keeps its outer
		// instance, so only threads created by this fragment are counted.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getSimpleName().equals("TimeThread")) {
				Field outer = t.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				n += outer.get(t) == fragment ? 1 : 0;
			}
		}
		return n;
	}
}
