/*
 * Home screen built around the favorite store location kept by DBManager. onCreate draws channel
 * images and wires the order and detail buttons. When a favorite exists, it posts a formSearch
 * request for that location's id, and urlPostRequestCompleted saves the first location in the
 * reply back as the favorite. onStart re-reads the favorite on each start, so the name, address,
 * buttons and promotion follow what is stored at that moment. Buttons and panel pass the favorite
 * through getAppSharedData().setSelectedStore before starting the next activity, which reads it
 * from there.
 */
package com.lannezo.mobidines;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;
import com.lannezo.mobidines.kudu.R;

import java.util.ArrayList;

import org.kxml2.io.KXmlParser;

public class HomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);

		setContentView(R.layout.home_activity);

		// set background image
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.home_activity_main_layout);
		Drawable d = new BitmapDrawable(getBitmapFromChannel("background.png"));
		linearLayout.setBackgroundDrawable(d);

		// set logo
		ImageView logo = (ImageView) findViewById(R.id.home_activity_restaurant_logo);
		logo.setImageBitmap(getBitmapFromChannel("logo.png"));

		// bind order button
		ImageButton button = (ImageButton) findViewById(R.id.home_activity_button_order);
		button.setOnClickListener(new View.OnClickListener() {

			// The favorite is read again at click time rather than captured in onCreate; with none
			// stored the tap does nothing.
			public void onClick(View view) {
				StoreLocationVo selectedLocation = DBManager.getInstance().getFavoriteLocation(HomeActivity.this);
				if (selectedLocation != null) {
					getAppSharedData().setSelectedStore(selectedLocation);
					Intent myIntent = new Intent(HomeActivity.this, CategoriesActivity.class);
					startActivity(myIntent);
				}
			}
		});

		// bind detail button
		button = (ImageButton) findViewById(R.id.home_activity_button_detail);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				showFavoriteLocationDetails();
			}
		});

		// update location information
		StoreLocationVo selectedLocation = DBManager.getInstance().getFavoriteLocation(this);
		// With no favorite nothing is sent and no wait screen appears; otherwise the wait screen
		// stays up until urlPostRequestCompleted closes it.
		if (selectedLocation != null) {
			showWaitScreen();

			// get form search message
			PogoMessageParser msgParser = getMessageParser();

			String message = "<tns:PogoMessage xmlns:tns=\"http://www.lannezo.com/PogoComMessageSchema\" >";

			String name = "";
			String zipcode = "";
			String cityName = "";

			// build header
			String header = msgParser.buildHeaderMessage("formSearch", getAppSharedData().getSelectedChannel()
					.getChannelUserName(), getAppSharedData().getSelectedChannel().getChannelPassword(),
					getAppSharedData().getSelectedChannel().getChannelCode(), getAppSharedData().getSelectedChannel()
							.getChannelVersion());
			// The envelope is concatenated as the PogoMessage opening tag, a header carrying the
			// selected channel's user name, password, code and version, a MessageBody holding a
			// search form whose only key is the favorite's id, then both closing tags.
			message += header + "<MessageBody>";
			message += msgParser
					.buildLocationSearchFormMessage(name, zipcode, cityName, selectedLocation.getId(), false);
			message += "</MessageBody></tns:PogoMessage>";

			// send form
			ComManager.getInstance().doAsyncPostURL(message, this, 0, null, true, false);
		}
	}

	/**
	 * Used by the detail button and the location panel; does nothing when no favorite is stored.
	 */
	private void showFavoriteLocationDetails() {
		// check if there is any favorite
		StoreLocationVo loc = DBManager.getInstance().getFavoriteLocation(this);
		if (loc != null) {
			getAppSharedData().setSelectedStore(loc);
			Intent myIntent = new Intent(HomeActivity.this, LocationDetailsActivity.class);
			startActivity(myIntent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// get objects
		TextView locationName = (TextView) findViewById(R.id.home_activity_location_name);
		TextView locationAddress = (TextView) findViewById(R.id.home_activity_location_address);
		TextView promotionText = (TextView) findViewById(R.id.home_activity_promotion_text);
		LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.home_activity_buttons_panel);
		LinearLayout promotionLayout = (LinearLayout) findViewById(R.id.home_activity_promotion_panel);

		// hide promotion panel
		promotionLayout.setVisibility(View.INVISIBLE);

		// check if there is any favorite
		StoreLocationVo loc = DBManager.getInstance().getFavoriteLocation(this);
		LinearLayout locationInfo = (LinearLayout) findViewById(R.id.location_details_activity_info);
		// Without a favorite the action buttons are hidden and tapping the location panel switches
		// MainMenuActivity's static tab host to tab index 1.
		if (loc == null) {
			locationName.setText("Click here to select a location !");
			locationAddress.setText("Your favorite location will always show up here.");
			buttonPanel.setVisibility(View.INVISIBLE);

			// bind location view
			locationInfo.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					MainMenuActivity.tabHost.setCurrentTab(1);
				}
			});
		} else {
			locationName.setText(loc.getName());
			locationAddress.setText(loc.getFullAddress());
			buttonPanel.setVisibility(View.VISIBLE);

			// bind location view
			locationInfo.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					showFavoriteLocationDetails();
				}
			});

			// A message that is null, empty or only whitespace keeps the panel hidden; for example
			// "  " trims to length 0.
			if (loc.getMessage() != null && loc.getMessage().trim().length() > 0) {
				promotionLayout.setVisibility(View.VISIBLE);
				promotionText.setText(loc.getMessage());
			}
		}
	}

	@Override
	public boolean urlPostRequestCompleted(String xmlReturn, int callId, Object extraInfo) {
		// When the base class rejects the reply, the wait screen is closed and false is returned
		// with the stored favorite unchanged.
		if (!super.urlPostRequestCompleted(xmlReturn, callId, extraInfo)) {
			closeWaitScreen();
			return false;
		}

		closeWaitScreen();

		// create parser
		PogoMessageParser msgParser = getMessageParser();
		KXmlParser parser = null;
		try {
			// The same KXmlParser goes first to parseReturnMessageStatus and then to
			// parseStoreLocationsMessage, so the status is read before the locations; an exception
			// from either step here shows its message in an alert and returns false.
			parser = msgParser.createParser(xmlReturn);

			// get message status
			msgParser.parseReturnMessageStatus(parser);
		} catch (Exception ex) {
			showAlert(ex.getMessage());
			return false;
		}

		// locate all store locations
		ArrayList<StoreLocationVo> storeLocations = null;
		try {
			storeLocations = msgParser.parseStoreLocationsMessage(parser);
		} catch (Exception ex) {
			showAlert(ex.getMessage());
			return false;
		}

		// update store information
		if (storeLocations != null && storeLocations.size() > 0) {
			DBManager.getInstance().saveFavoriteLocation(storeLocations.get(0), this);
		}

		return true;
	}

}
