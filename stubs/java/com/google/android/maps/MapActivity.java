// Stand-in for Google Maps v1's MapActivity (the activity that hosts a MapView).
// A plain stand-in: no tiles, no network.
package com.google.android.maps;

import android.app.Activity;

/**
 * Plain Activity lifecycle; the Maps MapActivity runs its own map handling.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
