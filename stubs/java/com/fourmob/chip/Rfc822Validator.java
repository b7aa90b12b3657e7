// Stand-in for the recipient chips library (com.fourmob.chip.Rfc822Validator): checks that a token
// of the recipient field is one RFC 822 address ("Name <user@host.tld>" or "user@host.tld").
package com.fourmob.chip;

import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Patterns;
import android.widget.AutoCompleteTextView;

public class Rfc822Validator implements AutoCompleteTextView.Validator {
	private boolean mRemoveInvalid;

	/** @param domain ignored: a bare user name is not completed, every address needs its own "@" */
	public Rfc822Validator(String domain) {
	}

	/** Whether fixText drops what stays invalid (true) or leaves it as typed (false). */
	public void setRemoveInvalid(boolean remove) {
		mRemoveInvalid = remove;
	}

	static boolean isAddress(String address) {
		return address != null && Patterns.EMAIL_ADDRESS.matcher(address).matches();
	}

	@Override
	public boolean isValid(CharSequence text) {
		Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
		return tokens.length == 1 && isAddress(tokens[0].getAddress());
	}

	@Override
	public CharSequence fixText(CharSequence invalidText) {
		StringBuilder fixed = new StringBuilder();
		for (Rfc822Token token : Rfc822Tokenizer.tokenize(invalidText)) {
			if (isAddress(token.getAddress())) {
				fixed.append(fixed.length() > 0 ? ", " : "").append(token.toString());
			} else if (!mRemoveInvalid) {
				// With remove-invalid off, one bad token makes this stub return the text as typed,
				// while the library's validator still rebuilds it token by token.
				return invalidText;
			}
		}
		return fixed;
	}
}
