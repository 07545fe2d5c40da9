// Stand-in for the AdMob SDK's ad request: no ad network behind it.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		/**
		 * Only NETWORK_ERROR exists here; the AdMob SDK also has INVALID_REQUEST, NO_FILL and
		 * INTERNAL_ERROR.
		 */
		NETWORK_ERROR
	}
}
