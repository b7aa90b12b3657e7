package com.obrevio.calenmob;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.obrevio.calenmob.impl.Activity2FragmentInterface;
import com.obrevio.calenmobfree.R;

/**
 * The app's singleton: state shared by the screens, widgets and services of the process.
 */
public class MyApplication extends Application {

	private static MyApplication mInstance;

	// Pager position of the page in front; pages only draw when they are at it or next to it.
	public int newPosition = 1500;
	// "Reload and go to this date" callback of the screen in front; may be null.
	public Activity2FragmentInterface mActivity2FragmentInterface;
	// Day last tapped in the month view.
	public GregorianCalendar mMonthClickGre;
	// Set when the top pager is touched.
	public boolean mIsUpViewPager;
	// Editor shows all its fields (an edit) or the short form (a new event).
	public boolean showMore;
	// Set after an event was changed or deleted, so the search screen reports it.
	public boolean isChanged;
	// Text of the repeat button for an event that does not repeat.
	public String ONE_TIME_EVENT;
	// Raw UTC offset (ms) of the home time zone, to compare all-day UTC midnights with home-zone midnights.
	public int RAW;
	// Names of the colours of R.array.event_rgb_befor, by index.
	public String[] COLOR_EVENT_NAME;
	// Colour currently chosen in the event editor.
	public int EVENT_COLOR;

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		SharedPreferences sp = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		// First start: the home time zone is the device's, for the screens, widgets, reminders and receivers alike.
		if (!sp.contains("preferences_home_tz")) {
			sp.edit().putString("preferences_home_tz", TimeZone.getDefault().getID()).commit();
		}
		RAW = TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")).getRawOffset();
		COLOR_EVENT_NAME = getResources().getStringArray(R.array.event_color_name);
	}
}
