/*
 * Shows a static list of store locations as map markers, sorted into four overlays by whether each
 * store is open and whether it has a non-blank message. The map centres on the favourite store, or
 * else on the first store with coordinates. Tapping a marker shows one reused balloon with the
 * store's name, address and a select button; select records the store in shared data and starts
 * the activity class passed in the intent. A one-second timer removes the balloon after four
 * ticks. setLocationList must be called before the activity starts, and onStop clears that list.
 */
package com.lannezo.mobidines;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.ui.maps.LocationMarkerOverlay;
import com.lannezo.mobidines.components.ui.maps.LocationOverlayItem;
import com.lannezo.mobidines.components.ui.maps.MapBalloon;
import com.lannezo.mobidines.components.ui.maps.OnLocationMarkerTapListener;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.kudu.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapLocationViewerActivity extends MapActivity { 
		
	/**
	 * Static so a caller can hand the list over through setLocationList before starting the
	 * activity. onStop sets it to null, so an instance created later without a new call shows no
	 * markers.
	 */
	private static ArrayList<StoreLocationVo> 	locationList = null;	
	
	private MapView mapView 						= null;
	private MapBalloon noteBaloon 					= null;
	private MapController mapControl 				= null;
	private Drawable locationOpen;
	private Drawable locationClosed;
	private Drawable locationPromotionOpen;
	private Drawable locationPromotionClose;
	
	private List<Overlay> mapOverlays;
	
	private LocationMarkerOverlay overlayOpenLocations;
	private LocationMarkerOverlay overlayClosedLocations;
	private LocationMarkerOverlay overlayOpenPromotionLocations;
	private LocationMarkerOverlay overlayClosePromotionLocations;
	
	private Timer hideBalloonTimer = new Timer();
	/**
	 * Counts timer ticks since the balloon was last shown; with a 1000 ms period and
	 * balloonHideTime 4, the balloon goes away about four seconds after a tap.
	 */
	private long balloonTimerCount = 0;
	private int balloonHideTime = 4;
	private Date selectedDate = null;
	private Class activityToCall = null;
	/**
	 * Used only to reach the app's shared data when a store is selected.
	 */
	private BaseActivity sData = new BaseActivity();


	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_location_viewer);
        
       
        mapView = (MapView) findViewById(R.id.map_location_viewer_map);
        mapView.setBuiltInZoomControls(true);
        mapView.displayZoomControls(true);
        mapControl = mapView.getController();
        
        // A DEFAULT_SHOW_DATE extra that is not a Date, or an ACTIVITY_TO_CALL extra that is not a
        // Class, throws ClassCastException here.
        if(getIntent().getExtras() != null && getIntent().getExtras().size() > 0) {
        	Object tmpDate = getIntent().getExtras().get("DEFAULT_SHOW_DATE");
        	
        	if(tmpDate != null) {
        		this.selectedDate = (Date)tmpDate;
        	}
        	
        	Object tmpActivity = getIntent().getExtras().get("ACTIVITY_TO_CALL");
        	
        	if(tmpActivity != null) {
        		this.activityToCall = (Class)tmpActivity;
        	}        	
        }
        
        // validate parameters
        if(activityToCall == null) {
        	throw new RuntimeException("Intent must receive EXTRA parameter ACTIVITY_TO_CALL with the activity.class name to call when the location is selected on map.");
        }
        
        // back or showlist button
        Button showListButton = (Button) findViewById(R.id.map_location_viewer_showlist_button);
        showListButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// finish current activity
				finish();
			}
		});
        
        
        mapOverlays = mapView.getOverlays();
        locationOpen = this.getResources().getDrawable(R.drawable.map_marker_ticketing);
        locationClosed = this.getResources().getDrawable(R.drawable.map_marker_no_ticketing);
        locationPromotionOpen = this.getResources().getDrawable(R.drawable.map_marker_promotion_open);
        locationPromotionClose = this.getResources().getDrawable(R.drawable.map_marker_promotion_close);

        // The four overlays differ only in their marker drawable; all of them send taps to
        // showBalloon.
        overlayOpenLocations = new LocationMarkerOverlay(locationOpen);
        overlayOpenLocations.setOnLocationMarkerTapListener(new OnLocationMarkerTapListener() {
			
			public void onMarkerTap(LocationOverlayItem tapItem) {
				showBalloon(tapItem);
			}
		});        
        
        overlayClosedLocations = new LocationMarkerOverlay(locationClosed);
        overlayClosedLocations.setOnLocationMarkerTapListener(new OnLocationMarkerTapListener() {
			
			public void onMarkerTap(LocationOverlayItem tapItem) {
				showBalloon(tapItem);
			}
		});
        
        overlayOpenPromotionLocations = new LocationMarkerOverlay(locationPromotionOpen);
        overlayOpenPromotionLocations.setOnLocationMarkerTapListener(new OnLocationMarkerTapListener() {
			
			public void onMarkerTap(LocationOverlayItem tapItem) {
				showBalloon(tapItem);
			}
		});
        
        overlayClosePromotionLocations = new LocationMarkerOverlay(locationPromotionClose);
        overlayClosePromotionLocations.setOnLocationMarkerTapListener(new OnLocationMarkerTapListener() {
			
			public void onMarkerTap(LocationOverlayItem tapItem) {
				showBalloon(tapItem);
			}
		});       
          
        
        if(locationList != null && locationList.size() > 0) {
        	StoreLocationVo centerAtLocation = null;
        	StoreLocationVo favLocation = DBManager.getInstance().getFavoriteLocation(this);
        	
        	// Coordinates are strings, so a non-numeric latitude or longitude throws
        	// NumberFormatException and aborts onCreate.
        	for(int idx = 0; idx < locationList.size(); idx++) {
        		StoreLocationVo locationInfo = locationList.get(idx);
        		// A location without coordinates gets no marker.
        		if (locationInfo.getLatitude() == null || locationInfo.getLatitude().length() == 0 ||
        				locationInfo.getLongitude() == null || locationInfo.getLongitude().length() == 0)
        			continue;
        		double lat = (Double.parseDouble(locationInfo.getLatitude()));
        		double lng = (Double.parseDouble(locationInfo.getLongitude()));
        		// GeoPoint takes integer microdegrees, and the cast truncates toward zero:
        		// -26.2041 becomes -26204100.
        		GeoPoint point = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
        		LocationOverlayItem overlayitem = new LocationOverlayItem(point, locationInfo);
        		
        		// Open stores with a non-blank message go to the open promotion overlay and open
        		// stores without one to the plain open overlay; closed stores are split the same
        		// way.
        		if(locationInfo.isOpen()) {
        			if(locationInfo.getMessage() != null && locationInfo.getMessage().trim().length() > 0) {
        				overlayOpenPromotionLocations.addOverlay(overlayitem);
        			}
        			else {
        				overlayOpenLocations.addOverlay(overlayitem);
        			}
        		}
        		else {
        			if(locationInfo.getMessage() != null && locationInfo.getMessage().trim().length() > 0) {
        				overlayClosePromotionLocations.addOverlay(overlayitem);
        			}
        			else {
        				overlayClosedLocations.addOverlay(overlayitem);
        			}       			
        		}
        		
        		if(locationInfo.getLatitude() != null && locationInfo.getLatitude().length() > 0 &&
        				locationInfo.getLongitude() != null && locationInfo.getLongitude().length() > 0) {
        			// The favourite store wins whenever its id matches. Otherwise the first
        			// located store stays, because later stores only fill an empty slot. For [A,
        			// B(favourite), C], A is set first, B replaces it, and C changes nothing.
        			if((favLocation != null) && (favLocation.getId().equals(locationInfo.getId()))) {
        				centerAtLocation = locationInfo; 
        			}
        			
        			if(centerAtLocation == null) {
        				centerAtLocation = locationInfo;
        			}	
        		}	
        	}
        	
        	if(centerAtLocation != null) {
	       		double lat = Double.parseDouble(centerAtLocation.getLatitude());
	    		double lng = Double.parseDouble(centerAtLocation.getLongitude());
	    		GeoPoint p = new GeoPoint((int) (lat * 1E6),(int)(lng * 1E6));
	    		// Zoom is set to level 4 before the animated move to the chosen store.
	    		this.mapControl.setZoom(4);
	    		mapControl.animateTo(p);	
	    	}		        		
        }
        
        // Only overlays that hold markers are added, in this order, so promotion markers are drawn
        // after the plain ones.
        if(overlayOpenLocations.size() > 0) {
        	mapOverlays.add(overlayOpenLocations);
        }
        
        if(overlayClosedLocations.size() > 0) {
        	mapOverlays.add(overlayClosedLocations);
        }
 
        if(overlayOpenPromotionLocations.size() > 0) {
        	mapOverlays.add(overlayOpenPromotionLocations);
        }

        if(overlayClosePromotionLocations.size() > 0) {
        	mapOverlays.add(overlayClosePromotionLocations);
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The balloon is inflated once and reused for every tap; showBalloon replaces these
        // RelativeLayout params with MapView.LayoutParams when it adds the view.
        noteBaloon = (MapBalloon)inflater.inflate(R.layout.map_balloon, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 100);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);       
        noteBaloon.setLayoutParams(layoutParams);       
          

        // The first tick runs at once and then one runs every 1000 ms on the Timer's own thread,
        // so the task posts its view work to the UI thread.
        hideBalloonTimer.schedule(new HideBalloonTimeTask(),0, 1000);
    }
    
	class HideBalloonTimeTask extends TimerTask {

		public void run() {
			runOnUiThread(new Runnable() {
				
				public void run() {
					++balloonTimerCount;
					
					// The counter restarts after every fourth tick even when no balloon is shown,
					// so showBalloon sets it to zero to give each balloon the full four ticks.
					// Removing a balloon that is not attached is caught and ignored.
					if (noteBaloon != null && balloonTimerCount >= balloonHideTime) {
						try 
						{
							mapView.removeView(noteBaloon);
						} catch (Exception excep) {
							// nothing
						}

						balloonTimerCount = 0;
					}	    			
				}
			});
		}		
	}       


    private void showBalloon(LocationOverlayItem tapItem) {
     	mapControl.animateTo(tapItem.getPoint());        	
    	// The single balloon view is detached first so that tapping a second marker while it is
    	// shown does not add the same view twice.
    	mapView.removeView(noteBaloon);
    	noteBaloon.setVisibility(View.VISIBLE);
    	TextView textmsg = (TextView)noteBaloon.findViewById(R.id.map_balloon_location_name);            	
    	textmsg.setText(tapItem.getLocationInfo().getName());
    	
    	textmsg = (TextView)noteBaloon.findViewById(R.id.map_balloon_location_address);            	
    	textmsg.setText(tapItem.getLocationInfo().getFullAddress());
    	
    	ImageView selectButton = (ImageView) 
    		noteBaloon.findViewById(R.id.map_balloon_select_button);
    	// The tag carries this tap's store to the click listener, which is replaced on each tap.
    	selectButton.setTag(tapItem.getLocationInfo());
    	selectButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				StoreLocationVo selectedLocation = (StoreLocationVo) v.getTag();
				sData.getAppSharedData().setSelectedStore(selectedLocation);
				showBuyTicketsScreen(selectedLocation);
			}
		});
    	
       	// show balloon		        	
    	int balloonWidht = 200;
    	int ballonHeight = 100;

    	// Before layout the map width is 0, so the balloon falls back to 200 px. After layout it
    	// spans the map minus 5 px, and its height stays 100.
    	if(mapView.getWidth() > 0) {
    		balloonWidht = mapView.getWidth() - 5;
    	}
    	
    	balloonTimerCount = 0;
    	// BOTTOM_CENTER anchors the balloon's bottom edge at the marker's point, so it sits above
    	// the marker.
    	mapView.addView(noteBaloon, new MapView.LayoutParams(balloonWidht,
    			ballonHeight,
                tapItem.getPoint(),
                MapView.LayoutParams.BOTTOM_CENTER)); 		        	
    }  
    
	private void showBuyTicketsScreen(StoreLocationVo selectedLocation) {
		// The target class comes from the ACTIVITY_TO_CALL extra that onCreate checked. The date
		// is forwarded only if one was received.
		Intent myIntent = new Intent(this, activityToCall);
		myIntent.putExtra("selectedLocation", selectedLocation);
		
		if(selectedDate != null) {
			myIntent.putExtra("DEFAULT_SHOW_DATE", selectedDate);
		}
		
		startActivity(myIntent);
	}  
   
    /**
     * Only the reference is stored; later changes to the caller's list show up in the next
     * onCreate.
     */
    public static void setLocationList(ArrayList<StoreLocationVo> locations) {
    	locationList = locations;
    }    

    
    @Override
    protected boolean isRouteDisplayed() {
        // No route is drawn on this map.
        return false;
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	locationList = null;
		// A cancelled timer cannot be scheduled again, so onRestart makes a new one.
		hideBalloonTimer.cancel();
		hideBalloonTimer.purge();
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Scheduling matches onCreate, so balloon hiding resumes when the user comes back to this
    	// activity.
    	hideBalloonTimer = new Timer();
    	hideBalloonTimer.schedule(new HideBalloonTimeTask(),0, 1000);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
