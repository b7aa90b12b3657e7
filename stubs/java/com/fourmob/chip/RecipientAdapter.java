// Stand-in for the recipient chips library (com.fourmob.chip.RecipientAdapter): the contacts e-mail
// adapter used when the chips field is supported; the lookup is BaseRecipientAdapter's.
package com.fourmob.chip;

import android.content.Context;

public class RecipientAdapter extends BaseRecipientAdapter {
	public RecipientAdapter(Context context) {
		super(context);
	}
}
