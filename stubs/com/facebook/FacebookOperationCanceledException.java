// Stand-in for the Facebook SDK's cancelled-operation error: no Facebook server behind it.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
