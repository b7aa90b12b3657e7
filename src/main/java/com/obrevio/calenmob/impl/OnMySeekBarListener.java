/*
 * Declares a single callback that delivers an integer progress value to onProgress.
 */
package com.obrevio.calenmob.impl;

public interface OnMySeekBarListener {
	
	void onProgress(int progress);
}
