/*
 * Builds the weekday header row of the calendar views in code. Both entry points clear the label
 * layout of an already inflated header and add equal-width labels. The labels are coloured by the
 * theme preference and, in the week views, also by whether a column's date is today in the home
 * time zone.
 */
package com.obrevio.calenmob.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Fills the weekday headers: the LinearLayout R.id.weeks_layout of the inflated header gets one label per column.
 */
public class TopTitleOfWeekHelper {

	/**
	 * Month, mini-month and N-week header: the 7 weekday names in weekStr order, Saturday and Sunday in their
	 * own colour.
	 */
	public static void initWeeksOfMonth(int satPos, int sunPos, Activity activity, int viewType, View weeksView,
			String[] weekStr, Typeface typeface, int width, int height) {
		LinearLayout layout = (LinearLayout) weeksView.findViewById(R.id.weeks_layout);
		boolean isDark = isDark(activity);
		// Dark theme background colour, otherwise white.
		layout.setBackgroundColor(isDark ? activity.getResources().getColor(R.color.main_bg_dark) : Color.WHITE);
		// Clearing first lets the same header be filled again without keeping the old labels.
		fill(weeksView, layout);
		// weekStr needs at least 7 names. satPos and sunPos are column indexes 0 to 6, and a value
		// outside that range colours no column.
		for (int i = 0; i < 7; i++) {
			TextView tv = newLabel(activity, typeface);
			tv.setText(weekStr[i]);
			if (i == satPos || i == sunPos) {
				// Weekend columns use the same colour in both themes.
				tv.setTextColor(activity.getResources().getColor(R.color.month_weekend_text));
			} else {
				tv.setTextColor(isDark ? activity.getResources().getColor(R.color.main_text_color_dark) : Color.DKGRAY);
			}
			layout.addView(tv);
		}
	}

	/**
	 * Week and N-day header: weekday and day of month of the first `columns` days, today in the highlight colour.
	 */
	public static void initWeeksOfWeek(int columns, Activity activity, ArrayList<GregorianCalendar> days, View weeksView,
			Typeface typeface, int width) {
		LinearLayout layout = (LinearLayout) weeksView.findViewById(R.id.weeks_layout);
		boolean isDark = isDark(activity);
		// Today in the home zone, compared by year and day of year with each column's date.
		GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone(activity.getSharedPreferences(
				activity.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).getString("preferences_home_tz", "")));
		fill(weeksView, layout);
		// Stops at columns or at the end of the list, whichever comes first; the labels present
		// still share the width equally.
		for (int i = 0; i < columns && i < days.size(); i++) {
			GregorianCalendar gc = days.get(i);
			TextView tv = newLabel(activity, typeface);
			// Two lines: the short weekday name from WeekHelper above the day of the month.
			tv.setText(WeekHelper.getWeek2Show_abr(activity, gc.get(Calendar.DAY_OF_WEEK)) + "\n" + gc.get(Calendar.DAY_OF_MONTH));
			// Each column's date is read in its own calendar's zone.
			boolean isToday = gc.get(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& gc.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
			if (isToday) {
				// Today's colour also depends on the theme.
				tv.setTextColor(activity.getResources().getColor(isDark ? R.color.nav_selected_tv_color : R.color.nav_tv_color));
			} else {
				tv.setTextColor(isDark ? activity.getResources().getColor(R.color.main_text_color_dark) : Color.DKGRAY);
			}
			layout.addView(tv);
		}
	}

	/**
	 * A label sharing the header's width equally with the others.
	 */
	private static TextView newLabel(Activity activity, Typeface typeface) {
		TextView tv = new TextView(activity);
		// Width 0 with weight 1 lets the LinearLayout divide its width equally among the labels.
		tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(12);
		tv.setTypeface(typeface);
		// Multi-line so that the newline in the week header shows as two lines.
		tv.setSingleLine(false);
		return tv;
	}

	/**
	 * The header was added to its container without layout parameters: make it fill the container.
	 */
	private static void fill(View weeksView, LinearLayout layout) {
		weeksView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// Removes the labels of any earlier fill.
		layout.removeAllViews();
	}

	private static boolean isDark(Activity activity) {
		// Only the value "1" means dark; any other value, including the default "0", is light.
		return activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS)
				.getString("preferences_default_theme", "0").equals("1");
	}
}
