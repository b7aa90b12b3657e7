/*
 * Formats a zone as its localized long name plus a numeric GMT offset for one instant, optionally
 * greying the offset with a span. The class keeps no state between calls.
 */
package com.obrevio.calenmob.timezone;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

/**
 * Time zone names for the editor and the day view.
 */
public class TimeZonePickerUtils {

	public TimeZonePickerUtils(Context context) {
	}

	/**
	 * The zone's name at the given time followed by its offset, e.g. "Central European Summer Time
	 * GMT+2:00". Callers keep what follows the first "GMT", so a name that itself holds "GMT" is
	 * left out. An unknown or empty id is GMT. grayGmt greys the offset.
	 */
	public CharSequence getGmtDisplayName(Context context, String tzId, long timeMillis, boolean grayGmt) {
		TimeZone tz = TimeZone.getTimeZone(tzId);
		// The daylight flag picks the summer name when the instant falls in daylight time, so the
		// name agrees with the offset computed below.
		String name = tz.getDisplayName(tz.inDaylightTime(new Date(timeMillis)), TimeZone.LONG,
				Locale.getDefault());
		int offset = tz.getOffset(timeMillis) / 60000;
		// Locale.US keeps the digits ASCII, and minutes are always written: 330 gives GMT+5:30 and
		// -480 gives GMT-8:00.
		String gmt = String.format(Locale.US, "GMT%c%d:%02d", offset < 0 ? '-' : '+',
				Math.abs(offset) / 60, Math.abs(offset) % 60);
		String text = name.contains("GMT") ? gmt : name + "  " + gmt;
		SpannableString span = new SpannableString(text);
		if (grayGmt) {
			// The span runs from the first GMT to the end, which is the offset, because a name
			// containing GMT was replaced by the offset alone.
			span.setSpan(new ForegroundColorSpan(Color.GRAY), text.indexOf("GMT"), text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
