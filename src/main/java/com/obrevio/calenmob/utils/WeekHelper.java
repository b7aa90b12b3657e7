/*
 * Maps the weekday preference to a Calendar day constant and builds the localized weekday header
 * and week numbers of the month grids. getFirstDayOfWeek2Show calls getFirstDayOfWeek2Compute,
 * rotates the seven short names so the header starts on the chosen day, and records where Saturday
 * and Sunday land so callers can colour those columns.
 */
package com.obrevio.calenmob.utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import android.content.Context;

import com.obrevio.calenmob.DataObject.DOWeekTitle;

/**
 * Weekday names and the first day of the week. preferences_week_starts holds "Sunday", "Monday"
 * or "Saturday"; any other value ("" included) means the first day of the user's locale.
 */
public class WeekHelper {

	/**
	 * The first day of the week as Calendar.SUNDAY..SATURDAY, for setFirstDayOfWeek.
	 */
	public static int getFirstDayOfWeek2Compute(String weekStarts) {
		if ("Sunday".equals(weekStarts)) {
			return Calendar.SUNDAY;
		} else if ("Monday".equals(weekStarts)) {
			return Calendar.MONDAY;
		} else if ("Saturday".equals(weekStarts)) {
			return Calendar.SATURDAY;
		}
		// Any other value, null included, falls back to the first weekday of the default locale.
		return Calendar.getInstance().getFirstDayOfWeek();
	}

	/**
	 * The seven short weekday names from the first day of the week on, with the columns of
	 * Saturday and Sunday (0-based).
	 */
	public static DOWeekTitle getFirstDayOfWeek2Show(Context context, String weekStarts) {
		int first = getFirstDayOfWeek2Compute(weekStarts);
		String[] text = new String[7];
		DOWeekTitle dow = new DOWeekTitle();
		for (int i = 0; i < 7; i++) {
			// Rotates from the first day, wrapping past Saturday (7) back to Sunday (1): with
			// Monday (2) first, i = 5 gives 7 (Saturday, column 5) and i = 6 gives 1 (Sunday,
			// column 6).
			int day = (first - 1 + i) % 7 + 1;
			text[i] = getWeek2Show_abr(context, day);
			if (day == Calendar.SATURDAY) {
				dow.setSatPosition(i);
			} else if (day == Calendar.SUNDAY) {
				dow.setSunPosition(i);
			}
		}
		dow.setText(text);
		return dow;
	}

	/**
	 * Week of the year of each row of seven days of a grid.
	 */
	public static String[] weekSumBySize(ArrayList<GregorianCalendar> days) {
		// Integer division drops a trailing partial row, so a 42-day grid gives six week numbers,
		// each taken from the row's first day under that calendar's own week rules.
		String[] weeks = new String[days.size() / 7];
		for (int i = 0; i < weeks.length; i++) {
			weeks[i] = days.get(i * 7).get(Calendar.WEEK_OF_YEAR) + "";
		}
		return weeks;
	}

	/**
	 * Short weekday name ("Mon") of a Calendar.DAY_OF_WEEK value.
	 */
	public static String getWeek2Show_abr(Context context, int dayOfWeek) {
		// The short weekday array is indexed 1 to 7 like Calendar.DAY_OF_WEEK, so the value is
		// used directly as the index.
		return DateFormatSymbols.getInstance().getShortWeekdays()[dayOfWeek];
	}

	/**
	 * Full weekday name ("Monday") of a Calendar.DAY_OF_WEEK value.
	 */
	public static String getWeek2Show_all(Context context, int dayOfWeek) {
		return DateFormatSymbols.getInstance().getWeekdays()[dayOfWeek];
	}
}
