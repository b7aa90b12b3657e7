/*
 * Carries the picked zone's id in a public, mutable field.
 */
package com.obrevio.calenmob.timezone;

/** A time zone picked in TimeZonePickerDialog. */
public class TimeZoneInfo {
	public String mTzId;

	public TimeZoneInfo(String tzId) {
		mTzId = tzId;
	}
}
