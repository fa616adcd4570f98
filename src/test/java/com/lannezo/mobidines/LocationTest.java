/*
 * Uses ShadowLocationManager to check three things: GPSManager is registered for location updates
 * while MainActivity's terms screen shows, a simulated fix reaches the shared AppObject, and all
 * listeners are gone once MainActivity finishes. Which provider is used depends on the one enabled
 * before launch.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lannezo.mobidines.components.net.GPSManager;
import com.lannezo.mobidines.kudu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/** GPSManager as MainActivity runs it: updates from the app's start until MainActivity is destroyed. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	private final AppHost host = new AppHost();
	private ShadowLocationManager location;

	@Before
	public void setUp() {
		AppHost.reset();
		// The shadow lets the test enable providers, list registered listeners and send fixes.
		location = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void updatesRunWhileMainActivityLives() {
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		host.launch();
		host.waitFor("terms", () -> host.top() instanceof TermsConditionsActivity);
		// The GPSManager singleton is itself the registered listener.
		assertTrue(location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(GPSManager.getInstance()));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.8017);
		fix.setLongitude(-89.6437);
		// The fix goes to every registered listener; the wait below shows that its coordinates
		// reach the shared AppObject.
		location.simulateLocation(fix);
		// Compared exactly, since the value must arrive unchanged from the fix.
		host.waitFor("position", () -> app().getLatitude() == 39.8017);
		assertEquals(-89.6437, app().getLongitude(), 0);
		host.top().findViewById(R.id.TermsCond_Accept_Buttom).performClick();
		host.waitFor("main menu", () -> host.top() instanceof MainMenuActivity);
		// MainActivity finished when the main menu opened
		assertTrue(location.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void networkProviderWhenGpsIsOff() {
		// With GPS off and network on, the network provider is the one registered.
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		host.launch();
		host.waitFor("terms", () -> host.top() instanceof TermsConditionsActivity);
		assertTrue(location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(GPSManager.getInstance()));
	}

	private static AppObject app() {
		// appSharedData is BaseActivity's private static; it stays null until the app creates it.
		return ReflectionHelpers.getStaticField(BaseActivity.class, "appSharedData");
	}
}
