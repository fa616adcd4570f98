// Stand-in for the Facebook Android SDK's AsyncFacebookRunner (background Graph API requests).
// A plain stand-in: it makes no requests and uses no network.
package com.facebook.android;

public class AsyncFacebookRunner {

	/**
	 * Ignores fb, which the SDK's runner keeps.
	 */
	public AsyncFacebookRunner(Facebook fb) {
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
