/*
 * Runs the app under Robolectric without asserting anything. The loop pumps the host every 50 ms,
 * prints the screen whenever its text changes, and ends once the screen has stayed the same for 3
 * seconds. It never calls reset.
 */
package com.lannezo.mobidines;

import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would (README: `mvn test -Dtest=AppLauncher`): the stand-in server,
 * then MainActivity by the launcher intent; prints each screen until the app waits for the user.
 * Not part of the normal test run (its name matches no test pattern). Stored data is kept, so a
 * second run is a later start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void run() throws Exception {
		// server() starts the server before the app does, so the printed address is the one the
		// app uses.
		System.out.println("stand-in server: " + AppHost.server().getServerAddress());
		AppHost host = new AppHost();
		host.launch();
		String last = "";
		long since = System.currentTimeMillis();
		// since moves forward on every change, so 3000 ms is a quiet period, not a total run time.
		while (System.currentTimeMillis() - since < 3000) {
			host.pump();
			// A stack of exactly one TabActivity means the current tab's activity has not been
			// started; after the start below the stack holds two, so this branch runs once.
			if (host.top() instanceof TabActivity && host.stack.size() == 1) {
				// the tab host starts its current tab's activity
				Intent tab = shadowOf(shadowOf(MainMenuActivity.tabHost).getCurrentTabSpec()).getContentAsIntent();
				host.start(Class.forName(tab.getComponent().getClassName()).asSubclass(android.app.Activity.class), tab);
			}
			String screen = host.screen();
			if (!screen.equals(last)) {
				System.out.println(screen);
				last = screen;
				since = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
		System.out.println("(waiting for the user)");
	}
}
