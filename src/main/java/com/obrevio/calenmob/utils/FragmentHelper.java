/*
 * Converts between pager positions and dates for the calendar views, with page 1500 as today's
 * page in the home time zone. getOffsetItem measures how far a date lies from today in the unit
 * that the view pages by. getGreOfItem goes the other way and moves today by whole pages. Both
 * read preferences_custom_view through Main2ShowHelper to size the custom pages, so the two
 * methods must keep the same page units.
 */
package com.obrevio.calenmob.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.obrevio.calenmobfree.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Pager positions: page 1500 holds today (home time zone); one page is a month (month, mini), an aligned
 * week (week), a day (day), N days from today or N aligned weeks (custom, by preferences_custom_view).
 */
public class FragmentHelper {

	/**
	 * Number of pages from today's page to the page that holds gc's date.
	 */
	public static int getOffsetItem(Activity activity, GregorianCalendar gc, int viewType) {
		SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		GregorianCalendar today = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		// A preference value that is not a number throws NumberFormatException here.
		int value = Integer.parseInt(sp.getString("preferences_custom_view", "6"));
		int index = Main2ShowHelper.getCustomViewIndex(value);
		if (viewType == Integer.parseInt(activity.getString(R.string.view_type_month))
				|| viewType == Integer.parseInt(activity.getString(R.string.view_type_mini))) {
			// Year difference times 12 plus month difference (months are 0-based). For example,
			// today March 2024 and gc January 2025 give 1*12 + 0 - 2 = 10.
			return (gc.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12 + gc.get(Calendar.MONTH) - today.get(Calendar.MONTH);
		}
		// Whole days between the two dates, counted on UTC dates so summer time does not shorten a day.
		long days = (utcDay(gc) - utcDay(today)) / DateUtils.DAY_IN_MILLIS;
		if (viewType == Integer.parseInt(activity.getString(R.string.view_type_day))) {
			return (int) days;
		}
		if (viewType == Integer.parseInt(activity.getString(R.string.view_type_custom)) && !Main2ShowHelper.isCustomMini(value)) {
			// N-day pages. floorDiv rounds down, so with 6 days a page, days -1 to -6 fall on page
			// -1 and day -7 on page -2, not page 0.
			return (int) Math.floorDiv(days, (long) index);
		}
		// Week pages start on the configured first day of the week.
		int first = WeekHelper.getFirstDayOfWeek2Compute(sp.getString("preferences_week_starts", ""));
		// Adds how far today lies into its week, so days count from that week's first day. first
		// is compared on the DAY_OF_WEEK scale. For example, with a Monday start (2) and today
		// Thursday (5) the shift is 3: a date 4 days ahead gives floorDiv(7, 7) = 1, and the
		// Sunday 4 days back gives floorDiv(-1, 7) = -1.
		long weeks = Math.floorDiv(days + (today.get(Calendar.DAY_OF_WEEK) - first + 7) % 7, 7L);
		if (viewType == Integer.parseInt(activity.getString(R.string.view_type_custom))) {
			// N-week pages group the week offsets by N, again rounding down for past weeks.
			return (int) Math.floorDiv(weeks, (long) index);
		}
		return (int) weeks;
	}

	/**
	 * The date of the page at position in the home time zone: today moved by whole pages, as the pages
	 * move their first date (months, weeks, days, N days or N weeks).
	 */
	public static GregorianCalendar getGreOfItem(Activity activity, int position, int viewType) {
		SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		int value = Integer.parseInt(sp.getString("preferences_custom_view", "6"));
		if (viewType == Integer.parseInt(activity.getString(R.string.view_type_month))
				|| viewType == Integer.parseInt(activity.getString(R.string.view_type_mini))) {
			// Calendar.add clamps the day, so from January 31 one page forward lands on the last
			// day of February.
			gc.add(Calendar.MONTH, position - 1500);
		} else if (viewType == Integer.parseInt(activity.getString(R.string.view_type_week))) {
			// Steps 7 days a page, so the result has today's weekday in the target week, not the
			// week's first day.
			gc.add(Calendar.DAY_OF_MONTH, 7 * (position - 1500));
		} else if (viewType == Integer.parseInt(activity.getString(R.string.view_type_custom))) {
			// N-week values step 7*N days a page and N-day values step N days. For example, value
			// 9 gives index 3 and 21 days a page.
			gc.add(Calendar.DAY_OF_MONTH, (Main2ShowHelper.isCustomMini(value) ? 7 : 1)
					* Main2ShowHelper.getCustomViewIndex(value) * (position - 1500));
		} else {
			gc.add(Calendar.DAY_OF_MONTH, position - 1500);
		}
		return gc;
	}

	/**
	 * gc's calendar date, read in gc's own zone, as UTC midnight, so differences between two
	 * results are exact multiples of a day.
	 */
	private static long utcDay(GregorianCalendar gc) {
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis();
	}
}
