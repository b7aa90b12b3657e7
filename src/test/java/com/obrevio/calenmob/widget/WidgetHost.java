/*
 * Base class for the widget tests. setUpHost fixes the zone, registers the calendar provider,
 * clears the preferences, starts the application and adds one calendar; the helpers then add
 * events, create widgets and tap them. Every helper that can make the app start a service ends
 * with runServices. runServices starts those services, keeps them in mServices and waits for their
 * HandlerData threads, all before the test reads views through host. restoreZone puts back the
 * default zone captured when the test instance was built.
 */
package com.obrevio.calenmob.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.obrevio.calenmob.stub.CalendarProviderStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Plays the home screen for the widget tests: the calendar provider stand-in with one calendar, the
 * home zone New York (also the device's), Robolectric's AppWidgetManager as the host, and the services
 * the widgets start run as the system would run them.
 */
abstract class WidgetHost {
	/**
	 * TZ serves as the device's default zone, as the zone of at() and as the eventTimezone of
	 * timed events, so all three agree.
	 */
	static final String TZ = "America/New_York";
	static final int CALENDAR_COLOR = 0xFF3366CC;

	Application app;
	SharedPreferences sp;
	AppWidgetManager mgr;
	ShadowAppWidgetManager host;
	long calendarId;
	/**
	 * Read when JUnit builds the test instance, before setUpHost changes the default, so
	 * restoreZone restores the zone the run started with.
	 */
	private final TimeZone mZone = TimeZone.getDefault();
	// Services whose handlers still have to push their views (they hold them weakly).
	final ArrayList<Object> mServices = new ArrayList<Object>();

	@Before
	public void setUpHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Set first, before the provider and the application start, so everything they compute
		// uses New York.
		TimeZone.setDefault(TimeZone.getTimeZone(TZ));
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		// AsyncTask background work runs inline on the thread that executes it instead of on a
		// pool.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// This is the file that holds the app's default preferences, named as PreferenceManager
		// names it: the package name plus _preferences.
		sp = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
		// The app's process starts on a phone in New York, the app never opened.
		sp.edit().clear().commit();
		app.onCreate();
		// What the system does and Robolectric leaves out: manifest receivers whose filters ask for the
		// calendar provider's data get its PROVIDER_CHANGED.
		Intent changed = new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PROVIDER_CHANGED);
		filter.addDataScheme("content");
		filter.addDataAuthority(CalendarContract.AUTHORITY, null);
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(changed, 0)) {
			// Each receiver is created through its no-argument constructor and registered at run
			// time. Its filter matches the broadcast CalendarProviderStub sends after a write.
			app.registerReceiver((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance(), filter);
		}
		// The day widget keeps its preferences statically, as in one long-lived process.
		ServiceDay.sp = null;
		mgr = AppWidgetManager.getInstance(app);
		host = shadowOf(mgr);
		// addEvent puts every event into this calendar.
		calendarId = addCalendar("me", "LOCAL", "Mine");
	}

	long addCalendar(String account, String type, String name) {
		// The calendar is written as a sync adapter with its account named, because
		// CalendarProviderStub refuses sync-adapter columns, such as the account and the access
		// level, from any other caller.
		Uri uri = Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, account).appendQueryParameter(Calendars.ACCOUNT_TYPE, type)
				.build();
		ContentValues cv = new ContentValues();
		cv.put(Calendars.ACCOUNT_NAME, account);
		cv.put(Calendars.ACCOUNT_TYPE, type);
		cv.put(Calendars.CALENDAR_DISPLAY_NAME, name);
		cv.put(Calendars.CALENDAR_COLOR, CALENDAR_COLOR);
		// 700 is Calendars.CAL_ACCESS_OWNER.
		cv.put(Calendars.CALENDAR_ACCESS_LEVEL, 700);
		cv.put(Calendars.SYNC_EVENTS, 1);
		// The new id is the last segment of the URI that insert returns.
		return Long.parseLong(app.getContentResolver().insert(uri, cv).getLastPathSegment());
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(mZone);
	}

	static long at(int y, int m, int d, int h, int min) {
		// Builds a wall-clock time in New York. Months are zero-based and clear() zeroes seconds
		// and milliseconds, so at(2024, 2, 5, 10, 0) is 5 March 2024 10:00 EST, which is 15:00
		// UTC.
		GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone(TZ));
		g.clear();
		g.set(y, m, d, h, min);
		return g.getTimeInMillis();
	}

	/** An all-day event on that date (UTC midnights, as the provider keeps them). */
	void addAllDay(String title, int y, int m, int d) {
		GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		g.clear();
		g.set(y, m, d);
		// The end is the next UTC midnight, so the event covers exactly one day.
		addEvent(title, g.getTimeInMillis(), g.getTimeInMillis() + 86400000L, 1);
	}

	void addEvent(String title, long begin, long end, int allDay) {
		ContentValues cv = new ContentValues();
		cv.put(Events.CALENDAR_ID, calendarId);
		cv.put(Events.TITLE, title);
		cv.put(Events.DTSTART, begin);
		cv.put(Events.DTEND, end);
		cv.put(Events.ALL_DAY, allDay);
		// An insert without sync-adapter rights must carry a zone. All-day events take UTC to
		// match their UTC midnights.
		cv.put(Events.EVENT_TIMEZONE, allDay == 1 ? "UTC" : TZ);
		app.getContentResolver().insert(Events.CONTENT_URI, cv);
	}

	/** Runs the widget services started so far, then lets their background work push its views. */
	@SuppressWarnings("unchecked")
	void runServices() throws Exception {
		// Idling first delivers what is already posted to the main looper, such as
		// PROVIDER_CHANGED after an insert, whose receivers may start more services.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			// Only the app's widget services are built; any other started service is taken off the
			// queue and dropped.
			if (name.startsWith(ServiceMini.class.getPackage().getName())) {
				// Runs create and then one startCommand with flags 0 and start id 1, as the system
				// does for a first start.
				mServices.add(Robolectric.buildService((Class<Service>) Class.forName(name), intent).create()
						.startCommand(0, 1).get());
			}
		}
		// Waits at most about 5 s (500 rounds of 10 ms) for the HandlerData threads, idling the
		// main looper each round so the views they post get applied.
		for (int n = 0; n < 500; n++) {
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				busy |= t.getClass().getName().endsWith("$HandlerData") && t.isAlive();
			}
			shadowOf(Looper.getMainLooper()).idle();
			// The check comes after the idle, so a round that finds no live thread still delivers
			// what the last thread posted before it ended.
			if (!busy) {
				break;
			}
			Thread.sleep(10);
		}
	}

	int createWidget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) throws Exception {
		// Robolectric calls the provider's onUpdate for the new id, and runServices then draws the
		// widget.
		int id = host.createWidget(provider, layout);
		runServices();
		return id;
	}

	/** Taps a view of the widget on the home screen. */
	void click(int widgetId, int viewId) throws Exception {
		// performClick on the applied view fires the click intent that the widget set on that
		// view.
		host.getViewFor(widgetId).findViewById(viewId).performClick();
		runServices();
	}

	String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	String text(int widgetId, int id) {
		return text(host.getViewFor(widgetId), id);
	}

	/** The list a collection widget shows: its factory, made and loaded as the host's binding would. */
	RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> service, int widgetId) {
		Intent intent = new Intent(app, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service, intent).create().get()
				.onGetViewFactory(intent);
		// onCreate runs before the factory is asked for rows, as a host binding does.
		factory.onCreate();
		return factory;
	}

	/** One row of a collection, applied as the host applies collection items. */
	View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
		RemoteViews rv = factory.getViewAt(position);
		ReflectionHelpers.callInstanceMethod(rv, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
		// The item is inflated with a fresh FrameLayout as its parent.
		return rv.apply(app, new FrameLayout(app));
	}

	/** The fill-in intent a collection row's view carries. */
	static Intent fillIn(View view) {
		int tag = android.content.res.Resources.getSystem().getIdentifier("fillInIntent", "id", "android");
		// The tag is looked up by the framework's fillInIntent id, and its mFillIntent field holds
		// the intent.
		return ReflectionHelpers.getField(view.getTag(tag), "mFillIntent");
	}

	/** A widget's settings screen, as the host (or the widget's settings button) opens it. */
	<T extends Activity> ActivityController<T> settings(Class<T> activity, int widgetId) {
		// setup runs the activity through create, start and resume, so the settings screen is
		// showing when it is returned.
		return Robolectric.buildActivity(activity, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
	}
}
