/*
 * Holds a recurrence rule as editable fields. parse splits the text into NAME=VALUE parts, keeps
 * the common ones as fields and the rest in an ordered map, and toString rebuilds the text from
 * them. Callers parse first, change fields, then call toString.
 */
package com.obrevio.calenmob.utils;

import android.text.format.Time;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An RFC 5545 recurrence rule (the RRULE value, without "RRULE:"). FREQ, UNTIL, COUNT, INTERVAL
 * and BYDAY are read into fields; the other parts are kept as they are and written back in their
 * order. A rule with both COUNT and UNTIL is written with UNTIL only.
 */
public class EventRecurrence {
	public static final String DAILY = "DAILY";
	public static final String WEEKLY = "WEEKLY";
	public static final String MONTHLY = "MONTHLY";
	public static final String YEARLY = "YEARLY";

	public String freq;
	public String until;
	public int count;
	public int interval;
	/** BYDAY entries as written, e.g. "MO", "1SU"; empty when the rule has none. */
	public String[] byday = new String[0];
	public Time startDate;
	/**
	 * Holds the parts not read into fields, keyed by upper-cased name in first-seen order; a
	 * repeated name keeps its first position and takes the last value.
	 */
	private LinkedHashMap<String, String> mOther = new LinkedHashMap<String, String>();

	public void setStartDate(Time date) {
		startDate = date;
	}

	/** Reads a rule; throws IllegalArgumentException when a part is not NAME=VALUE or FREQ is missing. */
	public void parse(String rule) {
		// Every field is reset first, so one instance can parse several rules in turn.
		freq = null;
		until = null;
		count = 0;
		interval = 0;
		byday = new String[0];
		mOther.clear();
		if (rule.toUpperCase(Locale.US).startsWith("RRULE:")) {
			rule = rule.substring(6);
		}
		for (String part : rule.split(";")) {
			int eq = part.indexOf('=');
			// Rejects a part with no name, no '=' or an empty value, and an empty rule splits into
			// one empty part, so it throws as well. A bad number throws NumberFormatException,
			// which is itself an IllegalArgumentException.
			if (eq <= 0 || eq == part.length() - 1) {
				throw new IllegalArgumentException("bad RRULE part: " + part);
			}
			String name = part.substring(0, eq).toUpperCase(Locale.US);
			String value = part.substring(eq + 1);
			if (name.equals("FREQ")) {
				freq = value.toUpperCase(Locale.US);
			} else if (name.equals("UNTIL")) {
				until = value;
			} else if (name.equals("COUNT")) {
				count = Integer.parseInt(value);
			} else if (name.equals("INTERVAL")) {
				interval = Integer.parseInt(value);
			} else if (name.equals("BYDAY")) {
				// Days are upper-cased, so mo,we becomes MO and WE.
				byday = value.toUpperCase(Locale.US).split(",");
			} else {
				mOther.put(name, value);
			}
		}
		if (freq == null) {
			throw new IllegalArgumentException("RRULE without FREQ: " + rule);
		}
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("FREQ=").append(freq);
		if (until != null) {
			s.append(";UNTIL=").append(until);
		} else if (count > 0) {
			s.append(";COUNT=").append(count);
		}
		// An interval of 0 or 1 is left out.
		if (interval > 1) {
			s.append(";INTERVAL=").append(interval);
		}
		for (Map.Entry<String, String> e : mOther.entrySet()) {
			s.append(';').append(e.getKey()).append('=').append(e.getValue());
		}
		// BYDAY is always written last: FREQ=WEEKLY;WKST=SU;INTERVAL=2;BYDAY=MO comes back as
		// FREQ=WEEKLY;INTERVAL=2;WKST=SU;BYDAY=MO.
		if (byday.length > 0) {
			s.append(";BYDAY=").append(android.text.TextUtils.join(",", byday));
		}
		return s.toString();
	}
}
