// Stand-in for the Google+ "+1" button of play-services-plus (com.google.android.gms.plus.PlusOneButton).
// The Google+ service is gone and its library is not served here, so this is a plain View that can be
// declared in a layout and initialized; it sends nothing anywhere.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PlusOneButton extends View {
	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the page URL to recommend and the request code of the activity a click would start; keeps neither. */
	public void initialize(String url, int activityRequestCode) {
	}
}
