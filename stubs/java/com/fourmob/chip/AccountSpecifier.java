// Stand-in for the recipient chips library (com.fourmob.chip.AccountSpecifier): the type of an
// address adapter that could be narrowed to one account. The app calls nothing on it.
package com.fourmob.chip;

public interface AccountSpecifier {
}
