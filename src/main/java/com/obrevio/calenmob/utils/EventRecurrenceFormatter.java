/*
 * Turns a parsed recurrence rule into one sentence. The frequency picks a plural resource, and the
 * interval both chooses the plural form and fills it. Weekly rules also pass the weekday names. An
 * end clause from UNTIL or COUNT is appended only on request, and frequencies other than the four
 * handled give null.
 */
package com.obrevio.calenmob.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Says a recurrence rule in words: "Daily", "Every 2 weeks on Monday, Friday", "Monthly",
 * "Yearly", with the end when asked: "; for 10 times", "; until Mar 9, 2025".
 */
public class EventRecurrenceFormatter {
	/**
	 * Two-letter weekday codes in Sunday-first order, so an index plus one gives the 1-based day
	 * number (Sunday = 1) that DateUtils.getDayOfWeekString takes.
	 */
	private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

	public static String getRepeatString(Context context, Resources r, EventRecurrence recurrence, boolean includeEndString) {
		// An interval of zero or less is treated like 1, so the plural always gets a positive
		// count.
		int interval = recurrence.interval <= 1 ? 1 : recurrence.interval;
		String text;
		if (EventRecurrence.DAILY.equals(recurrence.freq)) {
			text = r.getQuantityString(R.plurals.repeat_daily, interval, interval);
		} else if (EventRecurrence.WEEKLY.equals(recurrence.freq)) {
			ArrayList<String> days = new ArrayList<String>();
			for (String d : recurrence.byday) {
				// Keeps only capitals, so an ordinal code such as "2MO" or "-1FR" still maps to MO
				// or FR; an unknown code gives -1 and adds no name.
				int i = Arrays.asList(DAYS).indexOf(d.replaceAll("[^A-Z]", ""));
				if (i >= 0) {
					days.add(DateUtils.getDayOfWeekString(i + 1, DateUtils.LENGTH_LONG));
				}
			}
			// With no usable BYDAY the start date's weekday is used; Time.weekDay counts Sunday as
			// 0, hence the +1.
			if (days.isEmpty() && recurrence.startDate != null) {
				days.add(DateUtils.getDayOfWeekString(recurrence.startDate.weekDay + 1, DateUtils.LENGTH_LONG));
			}
			text = r.getQuantityString(R.plurals.repeat_weekly, interval, interval, TextUtils.join(", ", days));
		} else if (EventRecurrence.MONTHLY.equals(recurrence.freq)) {
			text = r.getQuantityString(R.plurals.repeat_monthly, interval, interval);
		} else if (EventRecurrence.YEARLY.equals(recurrence.freq)) {
			text = r.getQuantityString(R.plurals.repeat_yearly, interval, interval);
		} else {
			// Any other frequency, such as HOURLY, gets no text, so callers must handle null.
			return null;
		}
		if (includeEndString) {
			if (recurrence.until != null) {
				Time t = new Time();
				t.parse(recurrence.until);
				// a date-only UNTIL is a day; one with a time is shown in the device zone
				t.switchTimezone(t.allDay ? Time.TIMEZONE_UTC : Time.getCurrentTimezone());
				// A date-only UNTIL is also formatted in UTC so the device offset cannot move it
				// to the day before.
				int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH
						| (t.allDay ? DateUtils.FORMAT_UTC : 0);
				text += r.getString(R.string.repeat_until, DateUtils.formatDateTime(context, t.toMillis(false), flags));
			} else if (recurrence.count > 0) {
				text += r.getQuantityString(R.plurals.repeat_count, recurrence.count, recurrence.count);
			}
		}
		return text;
	}
}
