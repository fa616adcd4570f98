// Stand-in for the Facebook Android SDK's FacebookError (an error reported by the service).
// A plain stand-in: no network.
package com.facebook.android;

/**
 * Only a message here; the SDK's also carries an error type and code.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
