/*
 * Picks one of three string arrays from its arguments and passes it to EditEventPrivacyLopAdapter,
 * which does all the display and checking.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;

import com.obrevio.calenmobfree.R;

/**
 * The lists of the custom reminder: type 1 the units (minutes, hours, days, weeks; singular when
 * the count is 1), type 2 the methods (notification, e-mail). The selected row is checked.
 */
public class notificationlvadapter extends EditEventPrivacyLopAdapter {

	public notificationlvadapter(Activity activity, int listType, int selected, int singular) {
		// listType 2 selects the methods whatever singular is. Any other listType gives the units:
		// the one-form array only when singular is exactly 1, so a count of 3 gets the other form.
		super(activity, activity.getResources().getStringArray(listType == 2 ? R.array.reminder_methods
				: (singular == 1 ? R.array.reminder_units_one : R.array.reminder_units_other)), selected);
	}
}
