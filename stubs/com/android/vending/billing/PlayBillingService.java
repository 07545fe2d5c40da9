// Stand-in for Google Play's billing service, no store behind it. It answers unpaid: billing is
// supported and nothing is owned; only a test's own addPurchase adds an owned item. Its buy screen
// isn't run: buyScreenAnswer() is what that screen answers, user cancelled, to the buying activity.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PlayBillingService extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1;

	private final Context context;
	private final ArrayList<String> ownedData = new ArrayList<String>();
	private final ArrayList<String> ownedSignatures = new ArrayList<String>();

	public PlayBillingService(Context context) {
		this.context = context;
	}

	public void addPurchase(String purchaseData, String signature) {
		ownedData.add(purchaseData);
		ownedSignatures.add(signature);
	}

	public static Intent buyScreenAnswer() {
		return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Fixed OK here for any API version and type, unlike Play, which reports unsupported
		// versions.
		return RESULT_OK;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		// Type and continuation token are ignored here and no continuation token is returned; Play
		// pages long lists with one.
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ownedData);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ownedSignatures);
		return answer;
	}
}
