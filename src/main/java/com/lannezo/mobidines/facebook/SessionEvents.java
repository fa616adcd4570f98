/*
 * Keeps two static listener lists shared across the whole app for as long as the class is loaded.
 * The add methods only append, so a listener added twice is held twice, in the order added.
 */
package com.lannezo.mobidines.facebook;

import java.util.LinkedList;

/**
 * Registry of the listeners interested in Facebook sign-in and sign-out.
 */
public class SessionEvents {

	private static LinkedList<AuthListener> authListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}
}
