/*
 * Screen showing the store currently selected in the shared app data: its name, address and phone
 * number, plus a map centred on a marker when the store has coordinates. Tapping the address row
 * moves the map back to the store. Tapping the phone row starts a call, but only when the store
 * has a phone number.
 */
package com.lannezo.mobidines.components.ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lannezo.mobidines.BaseActivity;
import com.lannezo.mobidines.components.ui.maps.LocationMarkerOverlay;
import com.lannezo.mobidines.components.ui.maps.LocationOverlayItem;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.kudu.R;

import java.util.List;

public class LocationDetailsDialog extends MapActivity {

	/**
	 * Shown as "N/A" when the store has no number; the call click listener reads this field.
	 */
	private String phoneNumber = "N/A";
	private LocationMarkerOverlay overlayLocationPosition;
	private MapView mapView = null;
	private MapController mapControl = null;
	private List<Overlay> mapOverlays = null;
	private GeoPoint locationPoint = null;
	/**
	 * Created only to reach getAppSharedData.
	 */
	private BaseActivity appData = new BaseActivity();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Remove title bar from activity dialog
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Define the view of the dialog
		this.setContentView(R.layout.location_details_dialog);
		
		// A store must be selected before this screen starts, since its getters are used without a
		// null check.
		StoreLocationVo location = appData.getAppSharedData().getSelectedStore();
		
		// Update the map viewer
		mapView = (MapView)findViewById(R.id.location_details_dialog_mapviewer);
		mapView.setBuiltInZoomControls(true);
		mapView.displayZoomControls(true);
		mapControl = mapView.getController();
		mapOverlays = mapView.getOverlays();
		// Both coordinates must be non-empty text; otherwise no marker is added and locationPoint
		// stays null. Double.parseDouble throws for text that is not a number.
		if (location.getLatitude() != null && location.getLatitude().length() > 0 &&
			location.getLongitude() != null && location.getLongitude().length() > 0) {
			
			double lan = Double.parseDouble(location.getLatitude());
			double lon = Double.parseDouble(location.getLongitude());
			// GeoPoint takes microdegrees: a latitude of 40.4168 becomes 40416800, and the int
			// cast drops any further fraction.
			locationPoint = new GeoPoint( (int) (lan * 1E6), (int) (lon * 1E6));
			mapControl.setZoom(15); // Zoon 1 is world view
			mapControl.animateTo(locationPoint);
			Drawable drawable = this.getResources().getDrawable(R.drawable.map_marker_closed);
	        overlayLocationPosition = new LocationMarkerOverlay(drawable);
	        overlayLocationPosition.addOverlay(new LocationOverlayItem(locationPoint, location));
	        mapOverlays.add(overlayLocationPosition);
		}
		
		// Update the location name part of the dialog
		TextView tv = (TextView)findViewById(R.id.location_details_dialog_location_name);
		tv.setText(location.getName());

		// Update the location address part of the dialog
		tv = (TextView)findViewById(R.id.location_details_dialog_location_address_text);
		tv.setText(location.getFullAddress());
		
		LinearLayout ileft = (LinearLayout) findViewById(R.id.location_details_dialog_location_address_item);
		// Tapping the address centres the map on the store again, if it has coordinates.
		ileft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without coordinates there is no point, so the tap does nothing.
				if (locationPoint != null)
					mapControl.animateTo(locationPoint);
			}
		});

		// Update the location phone part of the dialog
		tv = (TextView)findViewById(R.id.location_details_dialog_location_phone_text);
		this.phoneNumber = "N/A";
		if (location.getPhoneNumber() != null && location.getPhoneNumber().length() > 0) {
			this.phoneNumber = location.getPhoneNumber();
				
			// Define the action associated with the dial button
			ileft = (LinearLayout) findViewById(R.id.location_details_dialog_location_phone_item);
			// The listener is attached only when a number exists, so an "N/A" row does nothing
			// when tapped.
			ileft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// ACTION_CALL places the call directly rather than opening the dialer; if
						// no activity handles it the tap is ignored.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"+phoneNumber));
						startActivity(callIntent);
					} catch (ActivityNotFoundException activityException) {
					}
				}
			});
		}
		tv.setText(this.phoneNumber);		
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
