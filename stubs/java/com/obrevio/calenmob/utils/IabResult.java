package com.obrevio.calenmob.utils;

/** Stand-in for the outcome of an in-app billing step: a billing response code (0 = OK). */
public class IabResult {
	private int mResponse;

	/**
	 * Unlike the library's result, it takes no message.
	 */
	public IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
