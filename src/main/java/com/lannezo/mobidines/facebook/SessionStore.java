/*
 * Restores a Facebook session from the private SharedPreferences file named by KEY, using the
 * token and expiry stored under TOKEN and EXPIRES.
 */
package com.lannezo.mobidines.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Reads a saved Facebook session (access token and its expiry) from SharedPreferences.
 */
public class SessionStore {

	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-session";

	/** Returns true when the restored session is valid. */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// Missing entries give a null token and an expiry of 0. The result is then whatever
		// session.isSessionValid reports after these two setters.
		session.setAccessToken(savedSession.getString(TOKEN, null));
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}
}
