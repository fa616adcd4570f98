/*
 * Startup screen that prepares the app and then hands off to the main menu. It checks the storage
 * folders, loads or creates user preferences in the shared app data and starts GPS updates. It
 * then goes through terms acceptance, which returns through onActivityResult, a one-time
 * activation post with default user values, and channel loading. Channel data comes either from
 * the local database or from a download dialog. The LoadAnimation thread and mainMenuHandler read
 * the noChannelsOnDevice and userInteractionRequired flags, so the main menu opens only once a
 * channel is ready, and this activity then finishes.
 */
package com.lannezo.mobidines;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.net.GPSManager;
import com.lannezo.mobidines.components.ui.dialogs.AddChannelDialog;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.vo.base.UserPreferencesVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;
import com.lannezo.mobidines.kudu.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class MainActivity extends BaseActivity {
	
	//Debug Options
	public static final boolean DISABLE_ORDER = false;
	//Default User Values
	public static String DEFAULT_USER_NAME = "default_droid_account";
	public static String DEFAULT_USER_PHONE = "8888888888";
	public static String DEFAULT_USER_EMAIL = "droid_default@vendor.example";
	/**
	 * Set in onCreate and returned by getInstance; it stays null until the first onCreate runs.
	 */
	private static MainActivity mainActivity = null;
	
	/**
	 * While true the LoadAnimation thread will not open the menu; keepLoading clears it only when
	 * the selected channel is found in the database.
	 */
	private boolean noChannelsOnDevice = false;
	/**
	 * Also holds the LoadAnimation thread back; it is set while the terms or activation step is in
	 * progress.
	 */
	private boolean userInteractionRequired = false;
	
	/**
	 * Created with the activity but started only in keepLoading; onDestroy asks it to stop.
	 */
	private LoadAnimation animation = new LoadAnimation(); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState,false);
	    mainActivity = this;
	    setContentView(R.layout.main);
	    // If the app folder cannot be created, nothing else is set up and the OK button just
	    // closes the activity.
	    if(!DBManager.getInstance().checkStorageFolder(DBManager.pogoDinesFolder)){
	    	AlertDialog alert = new AlertDialog.Builder(this).create();
        	alert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.finish();
				}});	
        	alert.setMessage("Error: Can't create storage folder, please check permission on folder:"+DBManager.pogoDinesFolder);
			alert.show();
	    }else{
        	UserPreferencesVo preferences = DBManager.getInstance().getUserPreferences(); 
            // No stored preferences means a first run, so a fresh object is used; its default
            // values decide which of the steps below run.
            if (preferences == null){
            	preferences = new UserPreferencesVo();
            }
        	getAppSharedData().setUserPreferences(preferences);
        	//Check preffered storage folder
        	String storageFolder = getAppSharedData().getUserPreferences().getChannelStorageFolder();
        	// An empty or missing folder falls back to the database's preferred folder, which is
        	// written into the preferences in memory and saved later when saveUserPreferences
        	// runs.
        	if (storageFolder == null || storageFolder.equals("")){
        		storageFolder = DBManager.getInstance().getPrefferedChannelStorageFolder();  
        		getAppSharedData().getUserPreferences().setChannelStorageFolder(storageFolder);
        	}
        	if(!DBManager.getInstance().checkFolderPermissions(storageFolder)){
        		AlertDialog alert = new AlertDialog.Builder(this).create();
	         	alert.setButton("OK", new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog, int which) {
	 					MainActivity.this.finish();
	 				}});	
	         	alert.setMessage("Error: Can't create storage folder, please check permission on folder:"+storageFolder);
	 			alert.show();
        	}else{
        	
				//Initialize GPS Manager
				if(GPSManager.getInstance().initialize(this)){
					GPSManager.getInstance().startListeningForUpdates();
				}
				
				// Setup runs in this order: terms, then activation, then channel loading. The
				// terms path resumes in onActivityResult, so keepLoading is not called here for
				// it.
				if(!getAppSharedData().getUserPreferences().isAcceptedTerms()){
					userInteractionRequired = true;
					//Ask user to accept terms
					Intent myIntent = new Intent(this, TermsConditionsActivity.class);
					// The layout id doubles as the request code; onActivityResult compares against
					// the same value.
					this.startActivityForResult(myIntent, R.layout.terms_and_conditions_activity);
				}else if(!getAppSharedData().getUserPreferences().isActivated()){
					doActivation();
				}else{
					keepLoading();
				}
        	}
	    }
    }
    
    @Override	
    protected void onDestroy(){
    	GPSManager.getInstance().stopListeningForUpdates();
    	animation.exit();
    	super.onDestroy();
    }
    
    /**
     * Marks the user activated with the default name, phone and email, and builds the activation
     * XML with those values XML-escaped. It posts the message, saves the preferences and continues
     * to keepLoading without waiting on any reply.
     */
    private void doActivation(){
    	userInteractionRequired = true;
    	getAppSharedData().getUserPreferences().setActivated(true);
    	getAppSharedData().getUserPreferences().setName(DEFAULT_USER_NAME);
    	getAppSharedData().getUserPreferences().setPhoneNumber(DEFAULT_USER_PHONE);
    	getAppSharedData().getUserPreferences().setEmailAddress(DEFAULT_USER_EMAIL);
    	PogoMessageParser messageParser = getMessageParser();
        String sendMessage = "<tns:PogoMessage xmlns:tns=\"http://www.vendor.example/ComMessageSchema\" >"+
        messageParser.buildHeaderMessage("activateUser",getAppSharedData().getUserName(), getAppSharedData().getPassword(), "", "")+
        "<MessageBody>"+messageParser.buildActivationMessage(Utils.encodeXmlString(getAppSharedData().getUserPreferences().getName()), 
        		Utils.encodeXmlString(getAppSharedData().getUserPreferences().getPhoneNumber()), Utils.encodeXmlString(getAppSharedData().getUserPreferences().getEmailAddress()), "", "", "")
        +"</MessageBody></tns:PogoMessage>";
        // This activity is passed as the listener, and the callback methods at the end of this
        // class take no action on the result.
        ComManager.getInstance().doAsyncPostURL(sendMessage, this, 1050, null, true, false);
        DBManager.getInstance().saveUserPreferences(getAppSharedData().getUserPreferences());
        userInteractionRequired = false;
        keepLoading();
     }

    /**
     * Polling thread that opens the main menu once loading is done. Each pass bumps steps and
     * sleeps about 100 ms, with steps counting 1 to 10 and then wrapping to 0. The menu opens only
     * when steps is 5 or more, a channel is loaded and no user step is pending. Example: if the
     * channel is ready at once, the fifth pass, with steps at 5, sends message 0 after about half
     * a second.
     */
    protected class LoadAnimation extends Thread{
    	
    	/**
    	 * Volatile so that exit() called from the UI thread is seen by the running loop.
    	 */
    	public volatile boolean exit = false;
    	private int steps = 0;
    	private String msgText = "Loading";
    	
    	public void exit(){
    		exit = true;
    	}
    	
    	@Override
    	public void run(){
    		while(!exit){
    			try{
    				steps++;
    				if (steps>10){
    					steps = 0;
    				} 
    			}catch(Exception ex){
    				steps++;
    			}
    			try{
    				sleep(100);
    			}catch(Exception ex){}
    			if(!noChannelsOnDevice && steps>=5 && !userInteractionRequired){
    				exit = true;
    				// The next activity is not started from this thread; the message goes to
    				// mainMenuHandler, which was created with the activity on the main thread and
    				// runs there.
    				mainMenuHandler.sendEmptyMessage(0);
    			}
    		}
    	}
    }
    
    /**
     * Opens MainMenuActivity and finishes this one; it is reached from the load thread or from
     * downloadFinished.
     */
    private Handler mainMenuHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		Intent myIntent = new Intent(MainActivity.this, MainMenuActivity.class);
    		MainActivity.this.startActivity(myIntent);
        	MainActivity.this.finish();	         	
    	}	
    };
    
    private void keepLoading(){
    	// Started before the channel lookup so it runs while the download dialog is open. It waits
    	// until the lookup has found the channel.
    	noChannelsOnDevice = true;
    	animation.start();
		String selectedChannel =getAppSharedData().getUserPreferences().getSelectedChannel(); 
		MediaChannelVo mediaChannel = null;
		// An empty channel code means none has been chosen yet, so the download dialog is shown
		// for the default channel. Dismissing it goes to downloadFinished and cancelling closes
		// the app. noChannelsOnDevice stays true, so only downloadFinished can open the menu.
		if (selectedChannel.trim().equals("")){
			noChannelsOnDevice = true;
			final AddChannelDialog downloadDlg = new AddChannelDialog(this, ComManager.defaultChannel);
			downloadDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
				public void onDismiss(DialogInterface dialog) {
					AddChannelDialog dlg = (AddChannelDialog) dialog;
					MainActivity.this.downloadFinished(dlg);
				}
			});
			downloadDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					 MainActivity.this.finish();
				}
			});
			downloadDlg.show();
		}else{
			mediaChannel = DBManager.getInstance().getChannel(selectedChannel);
				// A stored code that the database does not know is handled the same as having no
				// channel at all.
				if (mediaChannel == null){
					noChannelsOnDevice = true;
					final AddChannelDialog downloadDlg = new AddChannelDialog(this, ComManager.defaultChannel);
					downloadDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
						public void onDismiss(DialogInterface dialog) {
							AddChannelDialog dlg = (AddChannelDialog) dialog;
							MainActivity.this.downloadFinished(dlg);
							}
						});
					downloadDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						public void onCancel(DialogInterface dialog) {
							MainActivity.this.finish();
						}
					});
						downloadDlg.show();
				}else{
					getAppSharedData().setSelectedChannel(mediaChannel);
		        	
					// The empty map is passed to getCategories and afterwards stored as the
					// channel's menu items.
					TreeMap<Integer, MenuItemVo> items = new TreeMap<Integer, MenuItemVo>();
					TreeMap<Integer,CategoryVo> categories = DBManager.getInstance().getCategories(mediaChannel.getChannelCode(), items);
					MenuCustomizationVo menuCust = DBManager.getInstance().getMenuCustomization(mediaChannel.getChannelCode());
					ArrayList<PaymentMethod> paymentMethods = DBManager.getInstance().getChannelPaymentOptions(mediaChannel.getChannelCode());
					
					getAppSharedData().setChannelCategories(categories);
					getAppSharedData().setMenuCustomization(menuCust);
					getAppSharedData().setMenuItems(items);
					getAppSharedData().setPaymentMethods(paymentMethods);
					getAppSharedData().setDefaultChannelMenuOverrided(false);
					// Cleared last, after all channel data is in the shared store, so the load
					// thread never opens the menu with partial data.
					noChannelsOnDevice = false;
				}
			
		}
    }


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepting saves the flag right away; declining closes the app.
		if(requestCode == R.layout.terms_and_conditions_activity){
			if(resultCode == Activity.RESULT_OK){
				getAppSharedData().getUserPreferences().setAcceptedTerms(true);
		    	DBManager.getInstance().saveUserPreferences(getAppSharedData().getUserPreferences());
		    	if(!getAppSharedData().getUserPreferences().isActivated()){
					doActivation();
				}else{
					// Released here because the terms step set it; keepLoading then starts the
					// load thread.
					userInteractionRequired = false;
					keepLoading();
				}
			}else{
				this.finish();
			}
		}
	}
    
	public static final MainActivity getInstance(){
		return mainActivity;
	}
	
	private void downloadFinished(AddChannelDialog dlg){
		// DOWNLOAD_FINISHED opens the main menu, DOWNLOAD_FAIL shows an alert, anything else closes the app.
		if (dlg.getDialogResult() == AddChannelDialog.DOWNLOAD_FINISHED){
			MediaChannelVo mediaChannel = dlg.getDonwloadedChannelInfo();
			getAppSharedData().setSelectedChannel(mediaChannel);
			
			ArrayList<PaymentMethod> paymentMethods = dlg.getDownloadedPaymentMethods();
			getAppSharedData().setPaymentMethods(paymentMethods);
			
			TreeMap<Integer, CategoryVo> categories = dlg.getDonwloadedChannelCategories();
			getAppSharedData().setChannelCategories(categories);
			
			MenuCustomizationVo menuCust = dlg.getDownloadedMenuCustomization();
			getAppSharedData().setMenuCustomization(menuCust);
			
			TreeMap<Integer,MenuItemVo> menuItems = dlg.getMenuItems();
			getAppSharedData().setMenuItems(menuItems);
			
			getAppSharedData().setDefaultChannelMenuOverrided(false);
			
			getAppSharedData().getUserPreferences().setSelectedChannel(mediaChannel.getChannelCode());
	    	DBManager.getInstance().saveUserPreferences(getAppSharedData().getUserPreferences());
			
			// The load thread is stopped first and the menu is opened directly; the thread would
			// not post anyway while noChannelsOnDevice is still true.
			animation.exit();
			mainMenuHandler.sendEmptyMessage(0);
		}else if (dlg.getDialogResult() == AddChannelDialog.DOWNLOAD_FAIL){
			AlertDialog alert = new AlertDialog.Builder(this).create();
         	alert.setButton("OK", new DialogInterface.OnClickListener() {
 				public void onClick(DialogInterface dialog, int which) {
 					//do exit on dismiss
 					}});
         	alert.setMessage("Error while downloading settings, click OK to exit MobiCinemas and try again.");
 			alert.show();
 			// The listener is attached after show; finishing happens on dismiss, which also covers
 			// pressing OK.
 			alert.setOnDismissListener(new DialogInterface.OnDismissListener(){
				public void onDismiss(DialogInterface dialog) {
					MainActivity.this.finish();
				}
 				
 			});
		}else{
			MainActivity.this.finish();
		}		
	}
	/**
	 * Returns true for every call id without reading the data; the other callbacks below have
	 * empty bodies.
	 */
	public boolean urlPostRequestCompleted(String data, int callId,
			Object context) {
		return true;
	}

	public void requestError(Exception ex, int callId, Object context) {
	}

	public void requestTimeOut(int callId) {
	}
	public void getImageRequestCompleted(Bitmap img, int callId, Object context) {
		
	}
	public void pogoMessageRequestError(String data, int callId, Object context) {
		
	}
	public void pushMessageReceived(String data, int callId, Object context) {
		
	}
}
