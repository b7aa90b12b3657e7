// Stand-in for the recipient chips library (com.fourmob.chip.ChipsUtil): tells whether the
// recipient field with its own address adapter can be used on this platform version.
package com.fourmob.chip;

import android.os.Build;

public class ChipsUtil {
	public static boolean supportsChipsUi() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
