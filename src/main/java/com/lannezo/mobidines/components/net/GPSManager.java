/*
 * A singleton that feeds Android location fixes into the app's shared AppObject. initialize picks
 * a provider and remembers the activity's AppObject. startListeningForUpdates then registers this
 * object, each fix overwrites the stored latitude and longitude, and stopListeningForUpdates
 * unregisters it. initialize must run before startListeningForUpdates, which uses the manager and
 * provider that initialize sets.
 */
package com.lannezo.mobidines.components.net;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.lannezo.mobidines.AppObject;
import com.lannezo.mobidines.BaseActivity;

/**
 * Keeps the shared AppObject's latitude and longitude up to date from the device's location
 * provider (GPS when enabled, otherwise the network provider).
 */
public class GPSManager implements LocationListener {

	private static GPSManager gpsManager = null;

	private LocationManager locationManager = null;
	private String provider = null;
	private AppObject appData = null;

	public static synchronized GPSManager getInstance() {
		if (gpsManager == null)
			gpsManager = new GPSManager();
		return gpsManager;
	}

	/**
	 * The context must be a BaseActivity: its shared AppObject receives the fixes. Returns false
	 * when no provider is enabled.
	 */
	public boolean initialize(Context context) {
		appData = ((BaseActivity) context).getAppSharedData();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Cleared first, so a repeat initialize with both providers now off returns false instead
		// of keeping the old choice.
		provider = null;
		// GPS is preferred. The network provider is used only when GPS is off.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			provider = LocationManager.GPS_PROVIDER;
		else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			provider = LocationManager.NETWORK_PROVIDER;
		return provider != null;
	}

	/** Must be called on a thread with a looper (the UI thread). */
	public void startListeningForUpdates() {
		// A minimum time and distance of zero ask for every fix the provider delivers.
		locationManager.requestLocationUpdates(provider, 0, 0, this);
	}

	/** Safe to call when initialize never ran. */
	public void stopListeningForUpdates() {
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}

	public void onLocationChanged(Location location) {
		// Each fix replaces both coordinates in the shared AppObject, with no check of accuracy or
		// age.
		appData.setLatitude(location.getLatitude());
		appData.setLongitude(location.getLongitude());
	}
}
