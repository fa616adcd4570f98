/*
 * Gives an empty onFacebookError, so subclasses implement only the remaining RequestListener
 * callbacks, and a Facebook error is dropped unless overridden.
 */
package com.lannezo.mobidines.facebook;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

/**
 * Request listener whose subclasses handle onComplete; the error callback does nothing.
 */
public abstract class BaseRequestListener implements RequestListener {

	public void onFacebookError(FacebookError e, Object state) {
	}
}
