/*
 * Checks the main menu after firstStart: the four tabs' tags, labels and target activities, the
 * URL AboutActivity loads, and the alert OrderNoticeRunnable shows. The tab host is read from
 * MainMenuActivity's static tabHost field, and AboutActivity is started directly through AppHost
 * instead of by switching tabs.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private final AppHost host = new AppHost();

	@Test
	public void mainMenuHasHomeLocationsAboutProfileTabs() {
		host.firstStart();
		TabHost tabHost = MainMenuActivity.tabHost;
		String[] labels = {"Home", "Locations", "About", "Profile"};
		Class<?>[] screens = {HomeActivity.class, LocationsListActivity.class, AboutActivity.class, ProfileActivity.class};
		for (int i = 0; i < 4; i++) {
			// by index, as HomeActivity switches to the Locations tab
			tabHost.setCurrentTab(i);
			TabHost.TabSpec spec = shadowOf(tabHost).getCurrentTabSpec();
			// Tags run from tab1 to tab4 in tab order.
			assertSame(shadowOf(tabHost).getSpecByTag("tab" + (i + 1)), spec);
			ShadowTabHost.ShadowTabSpec tab = shadowOf(spec);
			assertEquals(labels[i], tab.getIndicatorLabel());
			// Each tab's content is an intent that names its activity class.
			assertEquals(screens[i].getName(), tab.getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void aboutLoadsChannelAboutUrl() {
		host.firstStart();
		// A null intent makes start build an explicit one for AboutActivity.
		AboutActivity about = host.start(AboutActivity.class, null);
		// The WebView is the first child of the content view.
		WebView web = (WebView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		// Built from the server's address and the selected channel.
		assertEquals("http://" + AppHost.server().getServerAddress() + "/AboutUs?channel=acquo124", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void orderNoticeShowsItsAlertOnMainMenu() {
		MainMenuActivity menu = host.firstStart();
		// Run directly on the test thread instead of being posted, so the alert shows at once.
		new OrderNoticeRunnable(menu).run();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Ordering function will be supported on this phone type soon!\nThe app will automatically update when that function is available!",
				shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pumping lets the dismissal finish before the check.
		host.pump();
		assertFalse(alert.isShowing());
	}
}
