/*
 * Setup and purchase call the listener at once, on the caller's thread, with billing unavailable,
 * and a purchase's request code is ignored; the library's helper answers later, after binding.
 */
package com.obrevio.calenmob.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the store's in-app billing client: there is no store here, so billing is unavailable
 * and nothing is ever bought. It holds no key, checks no signature and binds no service.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// The app's purchase request code (EditEventActivity.RC_REQUEST).
	private static final int PURCHASE_REQUEST_CODE = 10001;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
	}

	public void flagEndAsync() {
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
	}

	/** A result of the purchase request code is its own, and always a failed purchase; other codes are not. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST_CODE) {
			return false;
		}
		Log.d("IabHelper", "Purchase failed: billing unavailable.");
		return true;
	}

	public void dispose() {
	}
}
