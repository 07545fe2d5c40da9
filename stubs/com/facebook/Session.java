// Stand-in for the Facebook SDK's session: no Facebook sign-in behind it. A login opens the
// session when the stand-in's graph (Request.graph) has a "me" user, else it fails closed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static Session active;

	private SessionState state;
	private final List<String> permissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public static Session getActiveSession() {
		return active;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		active = new Session();
		active.state = Request.graph.has("me") ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
		callback.call(active, active.state, null);
		return active;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		// The permissions are added at once, with no login prompt and no check that the session is
		// open; the SDK asks the user and needs an open session.
		permissions.addAll(request.permissions);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
