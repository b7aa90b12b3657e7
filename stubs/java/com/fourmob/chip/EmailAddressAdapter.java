// Stand-in for the recipient chips library (com.fourmob.chip.EmailAddressAdapter): the contacts
// e-mail adapter used when the chips field is not supported; the lookup is BaseRecipientAdapter's.
package com.fourmob.chip;

import android.content.Context;

public class EmailAddressAdapter extends BaseRecipientAdapter {
	public EmailAddressAdapter(Context context) {
		super(context);
	}
}
