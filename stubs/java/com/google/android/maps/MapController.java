// Stand-in for Google Maps v1's MapController (pans and zooms a MapView).
// A plain stand-in: no tiles, no network; it only records the zoom level and centre on the view.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Levels run from 1 (whole world) to 21. Returns the new level. */
	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(1, Math.min(21, zoomLevel));
		return mapView.zoomLevel;
	}

	/** Moves the centre at once (no animation). */
	public void animateTo(GeoPoint point) {
		mapView.mapCenter = point;
	}
}
