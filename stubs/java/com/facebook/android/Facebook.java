// Stand-in for the Facebook Android SDK's Facebook class (a sign-in and sharing service).
// A plain stand-in: no sign-in, no network; it posts nothing anywhere.
package com.facebook.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	private String accessToken = null;
	private long accessExpires = 0;

	/**
	 * Ignores appId, which the SDK stores and rejects when null.
	 */
	public Facebook(String appId) {
	}

	/** Answers at once with an empty result: no post_id, so nothing was posted. */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onComplete(new Bundle());
	}

	/**
	 * Empty here; the SDK finishes single sign-on in it.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** A token that does not expire has expiry 0. */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
