// Stand-in for the clock-face view of the "datetimepicker" library
// (com.sleepbot.datetimepicker.time.RadialPickerLayout). Only used as a parameter type of
// GoogleTimePickerDialog.OnTimeSetListener; the stand-in dialog passes null for it.
package com.sleepbot.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws no clock face and holds no selection.
 */
public class RadialPickerLayout extends FrameLayout {
	public RadialPickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
