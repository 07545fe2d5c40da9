/*
 * Keeps only the productId field; malformed text or a missing productId makes the constructor
 * throw JSONException.
 */
package com.master.igra.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Jedna kupovina, iz JSON podataka koje daje Google Play. */
public class Purchase {
	String mSku;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku() {
		return mSku;
	}
}
