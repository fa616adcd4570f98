/*
 * The callback that LocationMarkerOverlay calls with the tapped store marker.
 */
package com.lannezo.mobidines.components.ui.maps;

public interface OnLocationMarkerTapListener {
	void onMarkerTap(LocationOverlayItem tapItem);
}
