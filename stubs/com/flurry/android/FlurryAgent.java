// Stand-in for the Flurry analytics SDK: no analytics server behind it; it keeps and logs the session.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	/** The API key of the open session, null when none is open. */
	public static String session;

	public static void onStartSession(Context context, String apiKey) {
		session = apiKey;
		Log.i("Flurry", "session started: " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i("Flurry", "session ended: " + session);
		session = null;
	}
}
