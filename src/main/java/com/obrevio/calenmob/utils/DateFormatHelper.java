/*
 * Reads the system 12/24-hour setting and the date-format setting, and reduces each to a small
 * integer code. When a setting is empty, it falls back to the locale's defaults.
 */
package com.obrevio.calenmob.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

/**
 *
 * get Date format
 * 
 */
public class DateFormatHelper {
	/**
	 * get diff Time format
	 * 
	 * @param context
	 *            Context
	 * @return 0 means fromate 12;1 means fromat 24
	 */
	public static int findTimeFormatBySettings(Context context) {
		// If the setting is missing, the locale's default decides.
		int timfor = 0;
		try {
			String timeformat = android.provider.Settings.System.getString(
					context.getContentResolver(),
					android.provider.Settings.System.TIME_12_24);
			if (timeformat == null ? DateFormat.is24HourFormat(context) : timeformat.equals("24")) {
				timfor = 1;
			} else {
				timfor = 0;
			}
		} catch (Exception e) {
			// Any exception keeps the 0 (12-hour) result.
			Log.i("AccessDateFormat", "读取不到12小时还是24小时制,android默认的是12小时制"+e.getMessage());
		}
		return timfor;
	}

	public static int findDateFormatBySettings(Context context) {

		// The code gives the day's position in the date: 0 first, 1 middle, 2 last. The 1 is kept
		// if anything throws.
		int dateformat = 1;
		try {
			String dateformatstr = android.provider.Settings.System.getString(
					context.getContentResolver(),
					android.provider.Settings.System.DATE_FORMAT);
			if (TextUtils.isEmpty(dateformatstr)) {
				char[] order = DateFormat.getDateFormatOrder(context);
				Log.i("month", String.valueOf(order).toLowerCase());
				// e.g. a locale order of M, d, y lowercases to "mdy", where d sits at index 1.
				dateformat = String.valueOf(order).toLowerCase().indexOf("d");

			} else {
				dateformatstr=dateformatstr.toLowerCase();
				Log.i("month",dateformatstr);
				// e.g. "yyyy-MM-dd" lowercases to "yyyy-mm-dd", which ends with "dd" and gives 2,
				// while "MM-dd-yyyy" matches neither test and gives 1.
				if (dateformatstr.startsWith("dd")) {
					dateformat = 0;
					Log.i("month", "返回0");
				} else if(dateformatstr.endsWith("dd")){
					dateformat = 2;
					Log.i("month", "返回2");
				}
				else {
					dateformat = 1;
					Log.i("month", "返回1");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dateformat;
	}
}
