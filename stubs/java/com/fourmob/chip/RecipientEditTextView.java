// Stand-in for the recipient chips library (com.fourmob.chip.RecipientEditTextView): the attendee
// field. Here it is a plain MultiAutoCompleteTextView (addresses stay text, no chips are drawn).
package com.fourmob.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

public class RecipientEditTextView extends MultiAutoCompleteTextView {
	public RecipientEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Without chips there is no chip list to shrink when the field loses focus: nothing to change.
	public void setOnFocusListShrinkRecipients(boolean shrink) {
	}
}
