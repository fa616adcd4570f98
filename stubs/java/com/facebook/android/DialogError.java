// Stand-in for the Facebook Android SDK's DialogError (a failure of a Facebook web dialog).
// A plain stand-in: no network.
package com.facebook.android;

/**
 * Unlike the SDK's, it carries no message, error code or failing URL.
 */
public class DialogError extends Exception {
}
