/*
 * Seeds a stub calendar provider with one calendar and three events, then launches the app's
 * launcher activity. It draws the activity's window to a PNG and prints the text of the visible
 * views. Other tests also use its addCalendar and addEvent helpers to put rows into the stub
 * provider.
 */
package com.obrevio.calenmob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevio.calenmob.stub.CalendarProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Starts the app under Robolectric with a calendar holding a few events, writes target/screen.png and prints the
 * screen's text. Run with: mvn -q test -Dtest=StartApp (not part of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// The stub must be registered before the app starts, so its first calendar query already
		// finds these rows.
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		long cal = addCalendar(context.getContentResolver(), "Personal");
		addEvent(context.getContentResolver(), cal, "Dentist", 0, 10, null);
		addEvent(context.getContentResolver(), cal, "Lunch with Ann", 2, 13, null);
		// A weekly series that began six days ago; its next occurrence is tomorrow at 18:00.
		addEvent(context.getContentResolver(), cal, "Yoga", -6, 18, "FREQ=WEEKLY");

		// Page loads run at once, on the main thread, instead of on AsyncTask's threads.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The launcher activity comes from the manifest, so the test needs no activity class name.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// Runs the work posted to the main looper, such as the page loads, before the screen is
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// setup has already laid out the decor view, so its size gives the picture's size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		System.out.println(text);
	}

	public static long addCalendar(ContentResolver cr, String name) {
		// Calendars are inserted as a sync adapter of a local account, which the calendar contract
		// requires for new calendar rows.
		Uri uri = Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, "me").appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
		ContentValues v = new ContentValues();
		v.put(Calendars.ACCOUNT_NAME, "me");
		v.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		v.put(Calendars.NAME, name);
		v.put(Calendars.CALENDAR_DISPLAY_NAME, name);
		v.put(Calendars.CALENDAR_COLOR, 0xFF4A6FB5);
		v.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
		v.put(Calendars.OWNER_ACCOUNT, "me");
		v.put(Calendars.VISIBLE, 1);
		v.put(Calendars.SYNC_EVENTS, 1);
		// The new row's id is the last segment of the returned URI.
		return Long.parseLong(cr.insert(uri, v).getLastPathSegment());
	}

	/**
	 * A one-hour event `days` from today at `hour`, in the device's zone.
	 */
	public static long addEvent(ContentResolver cr, long cal, String title, int days, int hour, String rrule) {
		// Now in the device's default zone; only the date moves by days, then the clock is set to
		// the hour sharp.
		GregorianCalendar gc = new GregorianCalendar();
		gc.add(Calendar.DAY_OF_MONTH, days);
		gc.set(Calendar.HOUR_OF_DAY, hour);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		ContentValues v = new ContentValues();
		v.put(Events.CALENDAR_ID, cal);
		v.put(Events.TITLE, title);
		v.put(Events.DTSTART, gc.getTimeInMillis());
		v.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		// A recurring event gets a one-hour DURATION and its RRULE instead of an end time, as the
		// calendar contract expects for series.
		if (rrule == null) {
			v.put(Events.DTEND, gc.getTimeInMillis() + 3600000L);
		} else {
			v.put(Events.DURATION, "PT1H");
			v.put(Events.RRULE, rrule);
		}
		return Long.parseLong(cr.insert(Events.CONTENT_URI, v).getLastPathSegment());
	}

	private static void collectText(View v, StringBuilder out) {
		// Only what is on the screen: pages beside the one in view are left out.
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
			// Reached for hidden views and for views with no part on screen, whose children are
			// skipped too.
			return;
		}
		// Text views give their text; other views give their content description.
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		if (text != null && text.length() > 0) {
			// Line breaks inside a view's text are flattened, so each view prints on one line.
			out.append(text.toString().replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectText(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
