// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent). There is no analytics
// service here: the events and errors the app reports are written to the local log instead.
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.e(TAG, "error " + errorId + " in " + errorClass + ": " + message);
	}
}
