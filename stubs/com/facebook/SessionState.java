// Stand-in for the Facebook SDK's session states: no Facebook sign-in behind it.
package com.facebook;

public enum SessionState {
	/**
	 * There are only two states here, so a session never passes through the SDK's CREATED, OPENING
	 * or CLOSED states.
	 */
	OPENED, CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED;
	}
}
