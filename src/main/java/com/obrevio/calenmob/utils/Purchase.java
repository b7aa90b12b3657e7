package com.obrevio.calenmob.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase whose data the store signed (INAPP_PURCHASE_DATA); built only after the signature was verified. */
public class Purchase {
	private String mSku;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku() {
		return mSku;
	}
}
