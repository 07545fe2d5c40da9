// Stand-in for the Facebook SDK's web dialog: no Facebook server behind it. It is a plain dialog
// with a Send button: Send posts the dialog's params at its action (e.g. "apprequests") to the
// stand-in's graph and completes with the new "request" id; offline it completes with an error.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, final Session session, final String action, final Bundle params, final OnCompleteListener listener) {
		super(context);
		Button send = new Button(context);
		send.setId(android.R.id.button1);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
				NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (network == null || !network.isConnected()) {
					listener.onComplete(null, new FacebookException("No network connection"));
					return;
				}
				Bundle values = new Bundle();
				// Only the "request" id is returned, whereas the SDK's apprequests dialog also
				// returns the recipients as to[0], to[1] and so on.
				values.putString("request", (String) new Request(session, action, params, HttpMethod.POST, null).executeAndWait().getGraphObject().getProperty("id"));
				listener.onComplete(values, null);
			}
		});
		setContentView(send);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle params;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle params) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.params = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, action, params, listener);
		}
	}
}
