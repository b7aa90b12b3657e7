/*
 * Answers month-grid questions from plain year, month and day numbers: month lengths come from a
 * switch on the month, weekdays from a lenient GregorianCalendar.
 */
package com.obrevio.calenmob.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Month grid arithmetic. Months are 0-based (Calendar.MONTH); weekdays are 0-based with Sunday = 0.
 */
public class CalenDateHelper {

	public static int getDaysOfMonth(boolean isLeapYear, int month) {
		switch (month) {
		case Calendar.FEBRUARY:
			return isLeapYear ? 29 : 28;
		case Calendar.APRIL:
		case Calendar.JUNE:
		case Calendar.SEPTEMBER:
		case Calendar.NOVEMBER:
			return 30;
		default:
			// Any other value, including one outside 0 to 11, counts as a 31-day month.
			return 31;
		}
	}

	/**
	 * Weekday of the 1st of the month.
	 */
	public static int getWeekdayOfMonth1(int year, int month) {
		return getWeekdayOfMonth2(year, month, 1);
	}

	/**
	 * Weekday of the given date.
	 */
	public static int getWeekdayOfMonth2(int year, int month, int day) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives 0 to 6; the calendar is lenient, so
		// day 32 of month 0 is read as the 1st of month 1.
		return new GregorianCalendar(year, month, day).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}
}
