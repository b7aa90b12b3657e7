package com.obrevio.calenmob.utils;

/** Stand-in for a purchase the store confirmed; with no store here, none is ever made. */
public class Purchase {
	private String mSku;

	/**
	 * Always null here; a real purchase carries its SKU.
	 */
	public String getSku() {
		return mSku;
	}
}
