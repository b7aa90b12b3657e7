/*
 * Supplies month names from the default locale's DateFormatSymbols. It also counts calendar days
 * between two instants in the home time zone by turning each instant into a local day number.
 */
package com.obrevio.calenmob.utils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import android.content.Context;

import com.obrevio.calenmob.MyApplication;

/**
 * Month names (months 0-based, as Calendar.MONTH) and day arithmetic in the home time zone.
 */
public class MonthHelper {

	/**
	 * A fixed 24-hour day. The zone offset is added before dividing, so summer time does not skew
	 * the day numbers.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Number of dates from the date of begin to the date of end in the home time zone
	 * (preferences_home_tz): 0 when both fall on the same day.
	 */
	public static int getDayOffest(long begin, long end) {
		Context c = MyApplication.getInstance();
		TimeZone tz = TimeZone.getTimeZone(c.getSharedPreferences(c.getPackageName() + "_preferences",
				Context.MODE_MULTI_PROCESS).getString("preferences_home_tz", ""));
		// For example, 23:30 and 00:30 on the next local day give 1, though they are only an hour
		// apart.
		return (int) (getDayNumber(end, tz) - getDayNumber(begin, tz));
	}

	// days since 1970-01-01 of the local date of millis in tz
	private static long getDayNumber(long millis, TimeZone tz) {
		// getOffset includes summer time at that instant, so local is the wall-clock time treated
		// as if it were UTC.
		long local = millis + tz.getOffset(millis);
		// Floor division written out. For local -1 (the last millisecond of 1969-12-31) it gives
		// 0/DAY - 1 = -1, where plain division would give 0.
		return local >= 0 ? local / DAY : (local + 1) / DAY - 1;
	}

	public static String getMonth2Show_abr(Context context, int month) {
		// month is 0-based (0 = January), and the names follow the default locale, not the
		// context.
		return DateFormatSymbols.getInstance().getShortMonths()[month];
	}

	public static String getMonth2Show_all(Context context, int month) {
		return DateFormatSymbols.getInstance().getMonths()[month];
	}

	/**
	 * Full month name in capitals, for the month titles ("JANUARY").
	 */
	public static String getMonthUp2Show_all(Context context, int month) {
		return getMonth2Show_all(context, month).toUpperCase(Locale.getDefault());
	}

	/**
	 * True when both fall on the same date, each read in its own time zone.
	 */
	public static boolean GcEquals(GregorianCalendar a, GregorianCalendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
				&& a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
	}
}
