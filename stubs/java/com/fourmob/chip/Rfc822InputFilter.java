// Stand-in for the recipient chips library (com.fourmob.chip.Rfc822InputFilter): a space typed
// right after a complete address becomes ", ", so the next recipient starts a new token.
package com.fourmob.chip;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

public class Rfc822InputFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (end - start != 1 || source.charAt(start) != ' ' || dstart == 0
				|| " ,;".indexOf(dest.charAt(dstart - 1)) >= 0) {
			return null;
		}
		int tokenStart = new Rfc822Tokenizer().findTokenStart(dest, dstart);
		Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(dest.subSequence(tokenStart, dstart));
		if (tokens.length == 1 && Rfc822Validator.isAddress(tokens[0].getAddress())) {
			return ", ";
		}
		return null;
	}
}
