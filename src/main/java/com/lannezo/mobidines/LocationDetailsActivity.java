/*
 * Detail screen for the store that the calling activity put into the shared app data as selected.
 * onCreate fills name, address, phone, open hours and promotion from that store and sets the
 * favorites panel by comparing its id with the favorite in DBManager. When no favorite is stored
 * yet, the shown store is saved as favorite at once. The phone row dials the number, and the
 * browse row opens CategoriesActivity, which reaches the store through the same shared selection.
 */
package com.lannezo.mobidines;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.kudu.R;

public class LocationDetailsActivity extends BaseActivity {

	/**
	 * Read once in onCreate; it must be non-null with a non-null id, since getId().equals is
	 * called on it.
	 */
	private StoreLocationVo selectedLocation;
	/**
	 * A field rather than a local so the phone row's click listener can read it; stays "N/A" when
	 * the store has no number.
	 */
	private String phoneNumber = "N/A";
	
	private LinearLayout favoritesPanel = null;
	private TextView favoriteLocationText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.location_details_activity);
		setTitle("Details");

		// set background image
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.location_details_activity_main_layout);
		Drawable d = new BitmapDrawable(getBitmapFromChannel("background.png"));
		linearLayout.setBackgroundDrawable(d);

		selectedLocation = getAppSharedData().getSelectedStore();
		
		// get database favorite location
		StoreLocationVo fvLoc = DBManager.getInstance().getFavoriteLocation(this);
		// With no stored favorite, the shown store is saved and used as fvLoc, so the id test
		// below matches and the panel starts in the favorite state.
		if(fvLoc == null){
			// set as favorite location
			setAsFavoriteLocation();
			fvLoc = selectedLocation;
		}

		//set the favorites panel
		favoritesPanel = (LinearLayout) findViewById(R.id.location_details_activity_favorites_panel);
		favoriteLocationText = (TextView)findViewById(R.id.location_details_activity_favorites_text);
		// Matching ids make the panel non-clickable with the favorite text and icon; otherwise a
		// click saves this store and puts the panel in that same state, so later clicks are
		// ignored.
		if(selectedLocation.getId().equals(fvLoc.getId())){
			favoritesPanel.setClickable(false);
			favoriteLocationText.setText("This is your favorite location.");

			ImageView img = (ImageView)findViewById(R.id.location_details_activity_favorites_icon);
			img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.favorites_icon));
		}else{
			favoritesPanel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view) 
				{
					setAsFavoriteLocation();
					favoritesPanel.setClickable(false);
					favoriteLocationText.setText("This is your favorite location.");
					
					ImageView img = (ImageView)findViewById(R.id.location_details_activity_favorites_icon);
					img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.favorites_icon));
				}
			});
		}

		// set data
		TextView locationName = (TextView) findViewById(R.id.location_details_activity_location_name);
		locationName.setText(selectedLocation.getName());

		TextView locationAddressText = (TextView) findViewById(R.id.location_details_activity_location_address);
		locationAddressText.setText(selectedLocation.getFullAddress());

		if (!selectedLocation.isOpen()) {
			
		}
		if(!selectedLocation.isMyStore()){
			
		}

		// set phone number
		TextView phoneNumberText = (TextView) findViewById(R.id.location_details_activity_phone_text);
		
		// set default phone number
		phoneNumber = "N/A";
		
		// check if phone number
		if(selectedLocation.getPhoneNumber() != null && selectedLocation.getPhoneNumber().length() > 0){
			// A non-empty number makes the phone row clickable; the call intent uses a tel URI, so
			// 5551234 becomes tel:5551234.
			phoneNumber = selectedLocation.getPhoneNumber();
			LinearLayout phoneItemText = (LinearLayout) findViewById(R.id.location_details_activity_phone_item);
			phoneItemText.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view) 
				{
					try{
						Intent intent = new Intent(Intent.ACTION_CALL); 
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}catch(ActivityNotFoundException e){
						
					}
					
				}
			});
		}
		phoneNumberText.setText(phoneNumber);

		// check if open hours are available
		if (selectedLocation.getOpenHours() != null && selectedLocation.getOpenHours().length() > 0) {
			TextView openHoursText = (TextView) findViewById(R.id.location_details_activity_location_open_hours);
			openHoursText.setText(selectedLocation.getOpenHours());
		}

		// set browse button
		LinearLayout browseMenu = (LinearLayout) findViewById(R.id.location_details_activity_browse_menu);
		browseMenu.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				Intent myIntent = new Intent(LocationDetailsActivity.this, CategoriesActivity.class);
		        startActivity(myIntent);	
			}
		});
		
		// set promotion messages
		if(selectedLocation.getMessage() != null && selectedLocation.getMessage().trim().length() > 0){
			TextView promotionText = (TextView)findViewById(R.id.location_details_activity_promotion_text);
			promotionText.setText(selectedLocation.getMessage());
		}else{
			LinearLayout promotionLayout = (LinearLayout)findViewById(R.id.location_details_activity_promotions_panel);
			linearLayout.removeView(promotionLayout);
		}
	}
	
	/**
	 * Stores the shown location as favorite; HomeActivity reads it back through
	 * getFavoriteLocation.
	 */
	private void setAsFavoriteLocation(){
		DBManager.getInstance().saveFavoriteLocation(selectedLocation, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
