/*
 * Decodes the preferences_custom_view number into the custom view's kind and its size, for
 * FragmentHelper's page arithmetic.
 */
package com.obrevio.calenmob.utils;

/**
 * Meaning of preferences_custom_view: "2".."7" is the N-day view (N = the value, CustomWeekFragment),
 * "8", "9" and "10" are the N-week view of 2, 3 and 4 weeks (CustomMiniFragment). The default "6" is 6 days.
 */
public class Main2ShowHelper {

	/**
	 * The N of the custom view: days per page, or weeks per page for the N-week values.
	 */
	public static int getCustomViewIndex(int value) {
		// For example, 9 gives 3 weeks and 5 gives 5 days.
		return isCustomMini(value) ? value - 6 : value;
	}

	/**
	 * True when the value stands for the N-week view (CustomMiniFragment).
	 */
	public static boolean isCustomMini(int value) {
		// Any value above 7, including values past 10, counts as the N-week view.
		return value > 7;
	}
}
