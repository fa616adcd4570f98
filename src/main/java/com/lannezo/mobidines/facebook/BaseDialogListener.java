/*
 * Gives empty bodies for the error, dialog-error and cancel callbacks, so subclasses write only
 * onComplete, and those other outcomes are dropped unless a subclass overrides them.
 */
package com.lannezo.mobidines.facebook;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * Dialog listener whose subclasses handle onComplete; the other callbacks do nothing.
 */
public abstract class BaseDialogListener implements DialogListener {

	public void onFacebookError(FacebookError e) {
	}

	public void onError(DialogError e) {
	}

	public void onCancel() {
	}
}
