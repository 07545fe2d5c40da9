// Stand-in for the Chartboost SDK: no ad network behind it. An interstitial is a plain dialog,
// shown where the delegate agrees and closed by back.
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class Chartboost {
	private static final Chartboost shared = new Chartboost();

	private ChartboostDelegate delegate;
	private Activity activity;
	private Dialog interstitial;
	private String location;

	public static Chartboost sharedChartboost() {
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.activity = activity;
		this.delegate = delegate;
		interstitial = null;
	}

	/**
	 * Empty in this stub, as are onStart and onStop; the real SDK starts its session with
	 * Chartboost's servers here.
	 */
	public void startSession() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
		if (interstitial != null) interstitial.dismiss();
		this.activity = null;
	}

	public void showInterstitial(String location) {
		if (!delegate.shouldDisplayInterstitial(location)) return;
		this.location = location;
		interstitial = new Dialog(activity);
		View ad = new View(activity);
		ad.setBackgroundColor(Color.rgb(230, 120, 20));
		interstitial.setContentView(ad);
		interstitial.show();
		Log.i("Chartboost", "interstitial shown at " + location);
		delegate.didShowInterstitial(location);
	}

	public boolean onBackPressed() {
		if (interstitial == null || !interstitial.isShowing()) return false;
		interstitial.dismiss();
		delegate.didCloseInterstitial(location);
		delegate.didDismissInterstitial(location);
		return true;
	}
}
