/*
 * Shows the menu categories of the selected channel or store as a list and keeps the shared menu
 * and order state matched to the menu on screen. onCreate makes sure an order exists and wires the
 * list and the check-out button. It then takes one of three routes: ask the server for a
 * store-specific menu, whose reply arrives in urlPostRequestCompleted; reload the channel menu
 * from the local database on a background thread; or list the menu already held in shared data.
 * Both switch methods replace the shared categories, items and customizations together, and
 * populateList then fills the adapter on the UI thread. finish asks for confirmation while the
 * order has items, and cleanOrder resets the order and the selections stored in the shared menu
 * objects.
 */
package com.lannezo.mobidines;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.ui.ImageListAdapter;
import com.lannezo.mobidines.components.ui.TransparentPanel;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.CustomizationOptionVo;
import com.lannezo.mobidines.components.vo.CustomizationVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.OrderVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;
import com.lannezo.mobidines.kudu.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;

import org.kxml2.io.KXmlParser;

/**
 * Relies on BaseActivity for the shared app data, the message parser, the wait screen, alerts and
 * the URL reply callback it overrides below.
 */
public class CategoriesActivity extends BaseActivity {

	// CATEGORIES LIST
	private ListView listView = null;
	/**
	 * Starts empty and is filled only by populateList; each row carries its CategoryVo as the
	 * reference object, which the click listener reads back by position through getRefObj.
	 */
	private ImageListAdapter categoriesAdapter = null;		
	
	// Store specific menu.
	private TreeMap<Integer, CategoryVo> storeMenuCategories = null; 	
	/**
	 * Store menu parsed from the server reply; switchToStoreMenu hands these objects to shared
	 * data, and switchToChannelDefaultMenu drops them again.
	 */
	private TreeMap<Integer, MenuItemVo> storeMenuItems = null; 	
	private MenuCustomizationVo storeMenuCustomization = null; 		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState, true);
		setContentView(R.layout.categories_activity);
        setTitle("Categories");
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.categories_activity_main_layout);
        BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
        layout.setBackgroundDrawable(bd);        
        
        // ----------------------------------------------------------------------
        // Is there an active order?
        // ----------------------------------------------------------------------
        if (this.getAppSharedData().getCurrentOrder() == null)
        	this.getAppSharedData().setCurrentOrder(new OrderVo());

        // ----------------------------------------------------------------------
        // Setups the categories list
        // ----------------------------------------------------------------------
        this.listView = (ListView) findViewById(R.id.categories_activity_list);
        // Created before the store or channel menu is known, so the list shows no rows until one
        // of the branches at the end of onCreate calls populateList.
        this.categoriesAdapter = new ImageListAdapter(this, R.layout.row_image_with_single_text_line);
        this.listView.setAdapter(this.categoriesAdapter);        
        
		// ------------------------------------------------------------------------
		// This is the item listener, each time a menu is clicked a new detail
		// screen must be opened.
		// ------------------------------------------------------------------------
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@SuppressWarnings("rawtypes")
        	public void onItemClick(AdapterView parent, View view, int position, long id) {
        		
        		// The chosen category is stored on the shared current order so the next screen can
        		// find it; the order is never null here because onCreate created one if it was
        		// missing.
        		CategoryVo seletedCategory = (CategoryVo) categoriesAdapter.getRefObj(position);
        		getAppSharedData().getCurrentOrder().setSelectedCategory(seletedCategory);
        		
                Intent myIntent = new Intent(CategoriesActivity.this, MenuItemsListActivity.class);
                CategoriesActivity.this.startActivity(myIntent);        		
		    }
        });
        
	    // --------------------------------------------------------------------------------        
	    // Assigning listener to the button
	    // --------------------------------------------------------------------------------        
        Button checkOut = (Button) findViewById(R.id.categories_activity_checkout_buttom);
        // Only opens the review screen; it changes no state on this screen.
        checkOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(CategoriesActivity.this, OrderReviewActivity.class);
	            CategoriesActivity.this.startActivity(myIntent);
			}      	
        });		        
        
        // A store that reports itself closed gets its bottom panel (checkOutPanel) hidden; with no
        // selected store the panel stays visible.
        StoreLocationVo storeLocation = this.getAppSharedData().getSelectedStore();
        // Is store open for orders?
        if (storeLocation != null && !storeLocation.isOpen()) {
        	TransparentPanel checkOutPanel = (TransparentPanel) findViewById(R.id.categories_activity_bottom_panel);
        	checkOutPanel.setVisibility(View.GONE);
        }

        // ----------------------------------------------------------------------
		// Has a menu for this store been created at the server?
        // ----------------------------------------------------------------------
        if (storeLocation != null && 
        		storeLocation.getMenuId() != null && 
        		!storeLocation.getMenuId().equals("") && 
        		Integer.parseInt(storeLocation.getMenuId()) > 0) {
  	  
        	// The request is sent only for a positive numeric menu id; for example an id of "0" or
        	// "" skips it and falls through to the local branches below.
        	PogoMessageParser messageParser = this.getMessageParser();	        	
	        
			// The envelope holds a header built from the selected channel's user name, password,
			// code and version, and a location search body carrying this store's id with the other
			// search fields left empty.
			String sendMessage = "<tns:PogoMessage xmlns:tns=\"http://www.lannezo.com/PogoComMessageSchema\" >" + 
			  messageParser.buildHeaderMessage("formSearch", this.getAppSharedData().getSelectedChannel().getChannelUserName(),
					this.getAppSharedData().getSelectedChannel().getChannelPassword(), 
					this.getAppSharedData().getSelectedChannel().getChannelCode(), 
					this.getAppSharedData().getSelectedChannel().getChannelVersion()) + "<MessageBody>" + 
			  messageParser.buildLocationSearchFormMessage("", "", "", storeLocation.getId(), true) + "</MessageBody></tns:PogoMessage>";        	
			
			// Goes to the server and loads the menu.
			this.showWaitScreen();
			// The wait screen shown just before stays up until urlPostRequestCompleted closes it,
			// which happens on each of its return paths; 0 is the call id that callback receives.
			ComManager.getInstance().doAsyncPostURL(sendMessage, this, 0, null, true, false);       		        	
	    }
		else
			// Is there a diferent menu for this local?
	        if (this.storeMenuCategories != null && this.storeMenuItems != null && this.storeMenuCategories.size() > 0 && this.storeMenuItems.size() > 0) {
	        	// Runs only when this instance already holds a non-empty parsed store menu in its
	        	// fields; that menu is installed in shared data before the list is filled.
	        	this.switchToStoreMenu();
				// Populate the list of categories.
				this.populateList();
	        }
	        else
	        	// Is the application displaying store's menu?
	        	if (this.getAppSharedData().isDefaultChannelMenuOverrided()) {
		        	// Switch back to default channel menu.
		        	this.switchToChannelDefaultMenu();      
	        	}	
	        	else 
	        		// Displays channel's default menu
	        		this.populateList();
    }
    
    // --------------------------------------------------------	
    // -- Reloads the data in the list of categories
    // --------------------------------------------------------	
	private void populateList() {
		// Posting to the UI thread is needed because switchToChannelDefaultMenu calls this method
		// from its background loader thread, and adapter changes must run on the UI thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
		    	// Appends one row per category in ascending key order of the shared TreeMap.
		    	Iterator<CategoryVo> categories = getAppSharedData().getChannelCategories().values().iterator();
		        // Decoded once per fill and reused as the arrow image on every row.
		        Bitmap arrow = BitmapFactory.decodeResource(CategoriesActivity.this.getResources(), R.drawable.arrow_list);
		        while (categories.hasNext()) {
		        	CategoryVo category = categories.next();
		        	Bitmap categoryImg = CategoriesActivity.this.getBitmapFromChannel(category.getImageFileName());
					categoriesAdapter.addRow(arrow, categoryImg, category.getCategoryName(), category);
		        }
		        // Without this the ListView would not redraw to show the appended rows.
		        categoriesAdapter.notifyDataSetChanged();
			}
		});
	}   
    
	// --------------------------------------------------------	
	// -- Show's store menu.
	// --------------------------------------------------------	
	private void switchToStoreMenu() {
		
        // Cleans old menu.
        if (this.getAppSharedData().getChannelCategories() != null) {
        	// Clearing the map before dropping the reference also empties it for any other code
        	// still holding that same map object.
        	this.getAppSharedData().getChannelCategories().clear();
        	this.getAppSharedData().setChannelCategories(null);
        }

        // Erases channel menu customizations. 
        if (this.getAppSharedData().getMenuCustomization() != null) {
        	this.getAppSharedData().setMenuCustomization(null);
        }

        // Erases channel menu items.
    	if (this.getAppSharedData().getMenuItems() != null) {
        	this.getAppSharedData().getMenuItems().clear();
        	this.getAppSharedData().setMenuItems(null);
        }

    	// Assigns new menu info.
    	this.getAppSharedData().setChannelCategories(this.storeMenuCategories);
    	// Categories, items and customizations are replaced together so the three parts in shared
    	// data come from the same store menu.
    	this.getAppSharedData().setMenuCustomization(this.storeMenuCustomization);
    	this.getAppSharedData().setMenuItems(this.storeMenuItems);
    	// Keeps a referente for easier loading of default menu later if neeed.
    	this.getAppSharedData().setDefaultChannelMenuOverrided(true);    	
	}
	
	// --------------------------------------------------------	
	// -- Switches back to default menu
	// --------------------------------------------------------	
	private void switchToChannelDefaultMenu() {
		
        // Cleans old menu.
        if (this.getAppSharedData().getChannelCategories() != null) {
        	this.getAppSharedData().getChannelCategories().clear();
        	this.getAppSharedData().setChannelCategories(null);
        	// Nulling the store fields makes the reuse branch in onCreate fail its null checks
        	// afterwards; each field is nulled only when the matching shared value was present.
        	this.storeMenuCategories = null;
        }

        // Erases channel menu customizations. 
        if (this.getAppSharedData().getMenuCustomization() != null) {
        	this.getAppSharedData().setMenuCustomization(null);
        	this.storeMenuCustomization = null;
        }

        // Erases channel menu items.
    	if (this.getAppSharedData().getMenuItems() != null) {
        	this.getAppSharedData().getMenuItems().clear();
        	this.getAppSharedData().setMenuItems(null);
        	this.storeMenuItems = null;
        }
		
		// The database load runs on its own thread while the wait screen is shown; it builds fresh
		// maps, stores them in shared data, then calls populateList, which posts the list update
		// back to the UI thread.
		try {
			this.showWaitScreen();

			// This thread will run in background and load the results.
	    	Runnable loadData = new Runnable() {
				public void run() {
					// Loads menu categories and items.
					TreeMap<Integer, MenuItemVo> channelMenuItems = new TreeMap<Integer, MenuItemVo>();
		    		// getCategories fills channelMenuItems as a second output while returning the
		    		// categories map, so the items map has to exist before the call.
		    		TreeMap<Integer, CategoryVo> channelMenuCategories = DBManager.getInstance().getCategories(getAppSharedData().getSelectedChannel().getChannelCode(), channelMenuItems);
		    		// Loads menu modifiers.
		    		MenuCustomizationVo channelMenuCustomizations = DBManager.getInstance().getMenuCustomization(getAppSharedData().getSelectedChannel().getChannelCode());
		    		getAppSharedData().setChannelCategories(channelMenuCategories);
		    		getAppSharedData().setMenuCustomization(channelMenuCustomizations);
		    		getAppSharedData().setMenuItems(channelMenuItems);
		    		populateList();
		    		closeWaitScreen();
				}
	    	};
	    	Thread loadThread = new Thread(loadData);
	    	loadThread.start();
		}
		catch (Exception e) {
			// This catch covers only creating and starting the thread; an exception thrown inside
			// run is not caught here.
			this.closeWaitScreen();
		}
		
		// The flag is cleared as soon as the thread has started, before the database load
		// finishes.
		this.getAppSharedData().setDefaultChannelMenuOverrided(false);
	}	

    // ----------------------------------------------------------------------
    // -- This will show the values for the items and total items in the order
    // ----------------------------------------------------------------------
    @Override
    protected void onResume() {
    	super.onResume();
        // Refreshed on each resume so that a total changed on later screens, such as adding items,
        // shows on the button when the user comes back.
        Button checkOut = (Button) findViewById(R.id.categories_activity_checkout_buttom);
        checkOut.setText("Check out ($" + Utils.round(this.getAppSharedData().getCurrentOrder().getTotalOrder()) + ")");
    }

    // --------------------------------------------------------
    // -- HTTP Response for store menu request
    // --------------------------------------------------------
	public boolean urlPostRequestCompleted(String data, int callId, Object context) {

		// When BaseActivity reports failure, the wait screen is closed and nothing is parsed.
		if (!super.urlPostRequestCompleted(data, callId, context)) {
			this.closeWaitScreen();
			return false;
		}
		
		// Parser used to load menu categories into memory.
		PogoMessageParser messageParser = this.getMessageParser();
		
		// This is the XML returned from the server.
		KXmlParser parser;
		try {
			// The status, categories and customizations are read in that order from one
			// KXmlParser, a pull parser that only moves forward, so the three calls cannot be
			// reordered; any exception from the status check ends here with its message shown.
			parser = messageParser.createParser(data);
			// --------------------------------------------------------------------------------------
			// First step on parsing is to retrieve message Id and compare if any error happened.
			// --------------------------------------------------------------------------------------
			messageParser.parseReturnMessageStatus(parser);
		}
		catch (Exception e) {
			this.closeWaitScreen();
			this.showAlert(e.getMessage());
			return false;
		} 
		
		// ----------------------------------------------------------------
		// Loads menu categories and items
		// ----------------------------------------------------------------
		this.storeMenuCategories = new TreeMap<Integer, CategoryVo>(); 	
		// New maps are made for each reply, so parsing never writes into the menu shared data
		// holds; on a parse failure these fields keep partly filled maps while shared data stays
		// as it was.
		this.storeMenuItems = new TreeMap<Integer, MenuItemVo>();
		try {
			messageParser.parseChannelCategories(parser, this.storeMenuCategories, this.storeMenuItems);
		}
		catch (Exception e) {
			this.closeWaitScreen();
			this.showAlert(e.getMessage());
			return false;
		}
		
		// ----------------------------------------------------------------
		// Retrieves menu items customizations.
		// ----------------------------------------------------------------
		this.storeMenuCustomization = new MenuCustomizationVo(); 		
		try {
			messageParser.parseMenuCustomizations(parser, this.storeMenuCustomization);
		}
		catch (Exception e) {
			this.closeWaitScreen();
			this.showAlert(e.getMessage());
			return false;
		}
		
		// Updates menu.
		this.switchToStoreMenu();
			
		// The shared menu is swapped before the list is filled, so populateList reads the store
		// categories rather than the channel ones.
		this.closeWaitScreen();
		
		// --------------------------------------------------------------------------------
		// Populate the list of categories.
		// --------------------------------------------------------------------------------
		this.populateList();
		
		return true;
	}

	// --------------------------------------------------------------------------------
	// -- This removes any order items that have been selected in the order.
	// --------------------------------------------------------------------------------
	public void cleanOrder() {
		
        // The order becomes null first; finish relies on this, because with no order its
        // confirmation check fails and it closes directly.
        this.getAppSharedData().setCurrentOrder(null);
        
        // Go through all categories
        if (this.getAppSharedData().getChannelCategories() != null) {
        
	    	Iterator<CategoryVo> categories = this.getAppSharedData().getChannelCategories().values().iterator();
	    	while (categories.hasNext()) {
	    		CategoryVo category = categories.next();
	    		ArrayList<MenuItemVo> menuItems = category.getMenuItems();
	    		for(int itemIdx = 0; itemIdx < menuItems.size(); itemIdx++) {
	    			MenuItemVo menuItem = menuItems.get(itemIdx);
	    			menuItem.setPriceWithCustomizations(null);
	    			menuItem.setSelected(false);
	    			menuItem.setQuantity(0);
	    			menuItem.setSelectedCustomizations(null);
	    		}
			}
        }
    	
        // --------------------------------------------------------------------------
        // -- Removes customizations previously selected - maybe the user may have another order in mind.
        // --------------------------------------------------------------------------
        if (this.getAppSharedData().getMenuCustomization() != null && this.getAppSharedData().getMenuCustomization().getCustomization() != null) {
        	
			// Customizations are reset so a new order starts with none selected; each option's
			// answer text becomes an empty string rather than null.
			Enumeration<CustomizationVo> customizations = this.getAppSharedData().getMenuCustomization().getCustomization().elements();
			while (customizations.hasMoreElements()) {
				CustomizationVo customization = customizations.nextElement();
				customization.setSelected(false);
				ArrayList<CustomizationOptionVo> customizationOptions = customization.getCustomizationOptions();
				for (int optIdx = 0; optIdx < customizationOptions.size(); optIdx++) {
					CustomizationOptionVo custOption = customizationOptions.get(optIdx);
					custOption.setPriceWithCustomizationSize(null);
					custOption.setAnswerText("");
				}		
			}
        }
	}	
	
    // ----------------------------------------------------------------------
    // -- Overrides the finish event
    // ----------------------------------------------------------------------
 	@Override
	public void finish() {
		// While the order holds at least one item, the confirmation dialog is shown instead of
		// closing; a missing or empty order closes at once.
		if (this.getAppSharedData().getCurrentOrder() != null && this.getAppSharedData().getCurrentOrder().getItems() != null && this.getAppSharedData().getCurrentOrder().getItems().size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Warning: your order has not been completed. By exiting your order will be canceled. Do you wish to cancel?")
			   .setPositiveButton("Yes", dialogClickListener)
			   .setNegativeButton("No", dialogClickListener)
			   .show();
		}
		else 
			// Call superclass as normal.
			super.finish();
	}
	
	/**
	 * Yes clears the order and calls finish again; since cleanOrder left the order null, that
	 * second call goes straight to super.finish. No leaves the screen open with the order intact.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				// Clears order
				cleanOrder();
				// Closes current screen.
				finish();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};    
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared menu and order state are reset when this screen is finished, including after
		// the user confirms cancelling, but not when the system only destroys it.
		if (this.isFinishing())
			this.cleanOrder();
	}
}
