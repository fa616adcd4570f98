/*
 * A map overlay that keeps store markers in a list. After populate, ItemizedOverlay reads the
 * markers through size and createItem. onTap maps a tapped index back to its item for the
 * listener.
 */
package com.lannezo.mobidines.components.ui.maps;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;

import java.util.ArrayList;

/**
 * Overlay drawing the same marker for each of its store items; a tap on an item goes to the
 * OnLocationMarkerTapListener.
 */
public class LocationMarkerOverlay extends ItemizedOverlay<LocationOverlayItem> {

	private ArrayList<LocationOverlayItem> items = new ArrayList<LocationOverlayItem>();
	private OnLocationMarkerTapListener tapListener = null;

	public LocationMarkerOverlay(Drawable defaultMarker) {
		// boundCenterBottom sets the drawable's bounds so its bottom center sits on the map point,
		// like a pin.
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(LocationOverlayItem item) {
		items.add(item);
		// populate must follow each add so the overlay re-reads size and createItem. Without it
		// the new marker is not drawn.
		populate();
	}

	public void setOnLocationMarkerTapListener(OnLocationMarkerTapListener listener) {
		tapListener = listener;
	}

	@Override
	protected LocationOverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public boolean onTap(int index) {
		if (tapListener != null)
			tapListener.onMarkerTap(items.get(index));
		// Returns true even when no listener is set, so the tap always counts as handled.
		return true;
	}
}
