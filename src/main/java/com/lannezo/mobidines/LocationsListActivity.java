/*
 * Lists store locations returned by a search for the selected channel. onCreate posts one
 * formSearch request whose search fields are all empty. urlPostRequestCompleted checks the raw
 * reply for an error status, parses the locations into locationList, then clears and refills the
 * list view on the UI thread. Tapping a row stores its location as the shared selected store
 * before opening LocationDetailsActivity, and the map button hands locationList to
 * MapLocationViewerActivity along with LocationDetailsActivity as the activity to call.
 */
package com.lannezo.mobidines;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;
import com.lannezo.mobidines.kudu.R;

import java.util.ArrayList;

import org.kxml2.io.KXmlParser;

public class LocationsListActivity extends BaseActivity {

	/**
	 * Replaced on each parsed reply and null before the first one, so the map button can pass null
	 * if tapped early.
	 */
	private ArrayList<StoreLocationVo> locationList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);

		setContentView(R.layout.locations_list_activity);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.locations_list_main_layout);

		Drawable d = new BitmapDrawable(getBitmapFromChannel("background.png"));
		linearLayout.setBackgroundDrawable(d);

		// perform list search
		searchLocations(null, null, null);

		// set show map click
		Button showMapButton = (Button) findViewById(R.id.locations_list_showmap_button);
		showMapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MapLocationViewerActivity.setLocationList(locationList);

				Intent myIntent = new Intent(LocationsListActivity.this, MapLocationViewerActivity.class);
				myIntent.putExtra("ACTIVITY_TO_CALL", LocationDetailsActivity.class);
				startActivity(myIntent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
	}

	private void searchLocations(String postalCode, Double latitude, Double longitude) {
		showWaitScreen();

		// get form search message
		PogoMessageParser msgParser = getMessageParser();

		String message = "<tns:PogoMessage xmlns:tns=\"http://www.lannezo.com/PogoComMessageSchema\" >";

		String name = "";
		String zipcode = "";
		String cityName = "";

		// build header
		String header = msgParser.buildHeaderMessage("formSearch", getAppSharedData().getSelectedChannel()
				.getChannelUserName(), getAppSharedData().getSelectedChannel().getChannelPassword(), getAppSharedData()
				.getSelectedChannel().getChannelCode(), getAppSharedData().getSelectedChannel().getChannelVersion());
		// The request is the PogoMessage opening tag, the channel header with user name, password,
		// code and version, and a MessageBody whose search form has empty name, zipcode, city and
		// location id.
		message += header + "<MessageBody>";
		message += msgParser.buildLocationSearchFormMessage(name, zipcode, cityName, "", false);
		message += "</MessageBody></tns:PogoMessage>";

		// send form
		ComManager.getInstance().doAsyncPostURL(message, this, 0, null, true, false);
	}

	@Override
	public boolean urlPostRequestCompleted(String xmlReturn, int callId, Object extraInfo) {
		// Closed before any check so every return path leaves the wait screen closed.
		closeWaitScreen();

		// A substring test on the raw reply, where indexOf > 0 means the text occurs after the
		// first character. A "no results" reply gets its own alert, any other error goes to the
		// base class, and both return false without touching the shown list.
		if (xmlReturn.indexOf("<MessageStatus>ERROR</MessageStatus>") > 0) {
			String message = "";
			if (xmlReturn.indexOf("Your search returned no results") > 0) {
				message = "No restaurants found near your current location. Try again with a different location";
				showAlert(message);
			} else {
				super.urlPostRequestCompleted(xmlReturn, callId, extraInfo);
			}
			return false;
		}

		// create parser
		PogoMessageParser msgParser = getMessageParser();
		KXmlParser parser = null;
		try {
			parser = msgParser.createParser(xmlReturn);
		} catch (Exception ex) {
			showAlert(ex.getMessage());
			return false;
		}

		// Both UI changes go through runOnUiThread with removeAllViews queued before populateList,
		// so old rows are gone before new ones are added; a parse exception after the removal
		// leaves the list empty and shows an alert.
		try {
			// clear old list and locations
			runOnUiThread(new Runnable() {
				public void run() {
					LinearLayout parentList = (LinearLayout) findViewById(R.id.locations_list_location_list);
					parentList.removeAllViews();
				}
			});

			// locate all store locations
			if (locationList != null) {
				locationList.clear();
			}

			locationList = msgParser.parseStoreLocationsMessage(parser);

		} catch (Exception ex) {
			showAlert(ex.getMessage());
			return false;
		}

		// update user interface
		runOnUiThread(new Runnable() {
			public void run() {
				populateList();
			}
		});
		return true;
	}

	/**
	 * Runs on the UI thread through the Runnable above. Each location gets one inflated
	 * location_list_row; a null or empty list gets a single centered red "No locations found..."
	 * label.
	 */
	private void populateList() {
		LinearLayout parentList = (LinearLayout) findViewById(R.id.locations_list_location_list);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (locationList != null && locationList.size() > 0) {
			// Both marker bitmaps are loaded once and shared by all rows.
			Bitmap pin_markerBitmap = getBitmapFromChannel("restaurant_marker.png");
			Bitmap pin_closedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.restaurant_closed);
			for (int idx = 0; idx < locationList.size(); idx++) {
				StoreLocationVo loc = locationList.get(idx);

				View vItem = inflater.inflate(R.layout.location_list_row, null);

				vItem.setTag(loc);
				vItem.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						onListClick((StoreLocationVo) view.getTag());
					}
				});

				ImageView img = (ImageView) vItem.findViewById(R.id.marker);
				// A custom marker name loads that channel bitmap; otherwise the default marker is
				// set only if it loaded, else the layout image stays.
				if (loc.getCustomRestaurantMarker() != null) {
					img.setImageBitmap(getBitmapFromChannel(loc.getCustomRestaurantMarker()));
				} else if (pin_markerBitmap != null) {
					img.setImageBitmap(pin_markerBitmap);
				}

				TextView locationName = (TextView) vItem.findViewById(R.id.locations_list_row_location_name);
				locationName.setText(loc.getName());

				TextView locationAddress = (TextView) vItem.findViewById(R.id.locations_list_row_location_address);
				locationAddress.setText(loc.getFullAddress());

				if (!loc.isOpen()) {
					ImageView openImg = (ImageView) vItem.findViewById(R.id.locations_list_row_img_open);
					openImg.setImageBitmap(pin_closedBitmap);
				}

				if (loc.getMessage() != null && loc.getMessage().trim().length() > 0) {
					
				} else {
					// Without a non-blank message the promotion icon is cleared, so just rows with
					// a promotion show it.
					img = (ImageView) vItem.findViewById(R.id.locations_list_row_img_promotion);
					img.setImageBitmap(null);
				}

				parentList.addView(vItem);
			}
		} else {
			TextView txtNoFound = new TextView(this);
			txtNoFound.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			txtNoFound.setPadding(4, 4, 4, 4);
			txtNoFound.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			txtNoFound.setTextColor(Color.parseColor("#EF0000"));
			txtNoFound.setText("No locations found...");
			parentList.addView(txtNoFound);
		}
	}

	/**
	 * The shared selected store is set before the activity starts because LocationDetailsActivity
	 * reads it in onCreate.
	 */
	private void onListClick(StoreLocationVo selectedLocation) {
		Intent myIntent = new Intent(this, LocationDetailsActivity.class);
		getAppSharedData().setSelectedStore(selectedLocation);
		startActivity(myIntent);
	}

}
