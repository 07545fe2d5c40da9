/*
 * Wraps Google Play's in-app billing service for one-time items. startSetup binds to Play's
 * billing service and reports through its listener whether billing is supported.
 * queryInventoryAsync and launchPurchaseFlow then call the bound mService, so they belong after
 * setup has connected. A purchase flow stores its request code and listener, and
 * handleActivityResult consumes them once when the activity forwards its results. Both the
 * inventory and the buy screen pass each purchase through verifyPurchase against the constructor's
 * key before it counts, and dispose unbinds and clears the shared state.
 */
package com.master.igra.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Kupovina u aplikaciji preko Google Play servisa za naplatu (API 3): povezivanje, provera
 * kupljenih proizvoda i kupovina. Kupovina vazi samo ako se njen potpis slaze sa javnim kljucem
 * aplikacije (base64 X.509, RSA, SHA1withRSA).
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes are made by this helper for local failures, while zero and positive codes
	 * pass through from Play. IabResult counts only zero as success, so every one of these is a
	 * failure.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String TAG = "IabHelper";

	/**
	 * Application context taken in the constructor; it does the binding and supplies the package
	 * name sent with every service call.
	 */
	Context mContext;
	String mSignatureBase64;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose.
	 * queryInventoryAsync and launchPurchaseFlow call it, so they belong after setup reports
	 * success.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the purchase flow in progress. launchPurchaseFlow sets them,
	 * and handleActivityResult matches and consumes them.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * The listener hears back either at once, when bindService refuses, or later from
	 * onServiceConnected once Play's service is bound.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Starts as unavailable, so a binder without the expected interface is reported as
				// code 3.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					// Asks about API version 3 and one-time inapp items.
					if (mService != null) response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Any nonzero code, including -1001 from a remote failure, gets the same failure
				// message; only the code tells them apart.
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing unavailable."));
			}
		};
		// Setting the Play package makes the intent explicit, which bindService requires on
		// current Android.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not try to unbind a connection that was never made.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Posting to the main looper means the query and the listener run later on the main
		// thread, never inside this call.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE");
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// Data and signature lists are paired by index. Checking the response in the
					// loop condition leaves the inventory empty when Play answers with an error. A
					// purchase whose signature fails is skipped silently: with two entries where
					// the second's data was altered after signing, only the first SKU ends up in
					// inv.
					for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
						if (verifyPurchase(data.get(i), signatures.get(i))) inv.addPurchase(new Purchase(data.get(i)));
					}
					// Play's code is passed on even when nonzero, so a failed query still reaches
					// the listener, with an empty inventory.
					result = new IabResult(response, "Inventory refresh.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					// One malformed entry stops the loop. Purchases added before it remain in inv,
					// which is still passed to the listener.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	/**
	 * extraData goes to Play as the developer payload. Errors before the buy screen starts call
	 * the listener at once with a null purchase; otherwise the answer arrives only through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the buy screen starts, since handleActivityResult can only recognise
			// its answer through these two fields.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// Empty fill-in intent and zero flags, so the pending intent from Play is sent as
			// given.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	/** Odgovor ekrana za kupovinu; false ako nije za nasu kupovinu. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A second delivery of the same result also returns false, because the listener was
		// cleared the first time.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so a listener that starts a new purchase inside it keeps
		// its new registration.
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra counts as success, but a null intent is a bad response. So
		// data is non-null whenever the signature branch below is reached.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
		Purchase purchase = null;
		// Order of checks matters: cancellation wins over any response code. The billing stub's
		// answer, RESULT_CANCELED with code 1, therefore yields -1005 rather than "Problem
		// purchasing item".
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
		} else {
			try {
				purchase = new Purchase(purchaseData);
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		// purchase is non-null only when result is a success.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void dispose() {
		// After the first call mServiceConn is null, so calling dispose again unbinds nothing.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** Sta god ne moze da se dekodira ili ne prodje proveru potpisa nije provereno. */
	boolean verifyPurchase(String purchaseData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(purchaseData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.i(TAG, "Purchase not verified: " + e);
			return false;
		}
	}
}
