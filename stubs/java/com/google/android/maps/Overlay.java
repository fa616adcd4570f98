// Stand-in for Google Maps v1's Overlay (a layer drawn over a MapView).
// A plain stand-in: no tiles, no network; it draws nothing.
package com.google.android.maps;

public abstract class Overlay {
}
