/*
 * A map overlay item that keeps the StoreLocationVo it was built from, so a tap handler can get
 * back the whole store record.
 */
package com.lannezo.mobidines.components.ui.maps;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.lannezo.mobidines.components.vo.StoreLocationVo;

/**
 * A map marker for one store: its point, titled with the store's name and address.
 */
public class LocationOverlayItem extends OverlayItem {

	private StoreLocationVo locationInfo;

	public LocationOverlayItem(GeoPoint point, StoreLocationVo locationInfo) {
		// Title and snippet are copied as strings here, so later changes to the store record do
		// not show on the marker.
		super(point, locationInfo.getName(), locationInfo.getFullAddress());
		this.locationInfo = locationInfo;
	}

	public StoreLocationVo getLocationInfo() {
		return locationInfo;
	}
}
