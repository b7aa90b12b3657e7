/*
 * Reuses CalenColorAdapter unchanged, passing the current colour and the swatch array straight
 * through.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;

/** A swatch for each colour of the array given, the one equal to the current colour marked. */
public class EventColorAdapter extends CalenColorAdapter {

	public EventColorAdapter(Activity activity, int color, int[] colors) {
		super(activity, color, colors);
	}
}
