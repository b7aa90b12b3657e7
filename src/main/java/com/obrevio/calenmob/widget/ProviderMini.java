/*
 * A widget provider that keeps the mini widget's shown month in the long preference
 * widget_mini_time and leaves all drawing to ServiceMini, which it starts on every update and
 * after each change.
 */
package com.obrevio.calenmob.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The mini widget's provider: ServiceMini draws every mini widget. The previous, next and title buttons
 * move the shown month (long pref widget_mini_time) back, forward or to now, then redraw.
 */
public class ProviderMini extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, ServiceMini.class));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super runs first, so the standard widget broadcasts reach onUpdate and start
		// ServiceMini.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if ("widget_pre_mini".equals(action) || "widget_next_mini".equals(action)
				|| "widget_mini_title_layout".equals(action)) {
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences",
					Context.MODE_MULTI_PROCESS);
			GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			// The title goes back to now; the arrows move the shown month by one.
			if (!action.equals("widget_mini_title_layout")) {
				gc.setTimeInMillis(sp.getLong("widget_mini_time", gc.getTimeInMillis()));
				// Month arithmetic clamps the day, so day 31 moved into a 30-day month becomes day
				// 30.
				gc.add(GregorianCalendar.MONTH, action.equals("widget_pre_mini") ? -1 : 1);
			}
			// For the title the current time is stored unchanged; commit is synchronous, so
			// ServiceMini reads the new month.
			sp.edit().putLong("widget_mini_time", gc.getTimeInMillis()).commit();
			context.startService(new Intent(context, ServiceMini.class));
		} else if ("calen_visible".equals(action) || Intent.ACTION_PROVIDER_CHANGED.equals(action)) {
			// A calendar was shown or hidden in the calendar list, or the calendar data changed: redraw.
			context.startService(new Intent(context, ServiceMini.class));
		}
	}
}
