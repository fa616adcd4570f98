package com.lannezo.mobidines;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.ui.dialogs.AddChannelDialog;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.base.AppUpdateVo;
import com.lannezo.mobidines.components.vo.base.ErrorMessageVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.MediaFileVo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.vo.base.PushMessageVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;
import com.lannezo.mobidines.kudu.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeMap;

import org.kxml2.io.KXmlParser;

/**
* This class is the base activity used for all other activities
* in the project to provide user friendly services for all view
* classes like waiting screens, alerts, in app updates, etc.
* 
*/
public class BaseActivity extends Activity{

	/**
	 * Created on first call and kept in a static field, so every activity instance reads and
	 * writes the same AppObject.
	 */
	public AppObject getAppSharedData()
	{
		if(appSharedData == null)
			appSharedData=  new AppObject();
		
		return appSharedData;
	}
	
	/**
	 * Image cache shared by all activities, for the images of cachedChannel only. Asking for
	 * another channel's image empties it.
	 */
	private static String cachedChannel = null;
	private static Bitmap background = null;
	private static Bitmap titleBackground = null;
	private static Bitmap logo = null;
	private static Bitmap logoSmall = null;
	private static Bitmap restaurantMarker = null;
	private static PogoMessageParser messageParser = null;
	private ProgressDialog progressDialog;
	private static AppObject appSharedData = null;
	private PushMessageVo pushMessasge;
	private String showAlertMessage = "";
	private boolean updateAccepted = false;
	private boolean userMessageShowed = false;
	
	
	/**
	 * Static, so once an optional update is declined or its dialog is dismissed, optional updates
	 * stay ignored for every activity until the process ends. Mandatory updates do not check this
	 * flag.
	 */
	private static boolean ignoreAppUpdates = false;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Window features must be requested before the subclass calls setContentView. The custom
    	// title requested here is what setFeatureInt in setTitle depends on.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }
    
    /**
     * Lets a subclass choose between the custom title and no title at all. The setTitle overrides
     * fill the custom title layout, so they are meant for the custom-title case.
     */
    public void onCreate(Bundle savedInstanceState, boolean lv_useCustomTitle) {
    	super.onCreate(savedInstanceState);
    	
    	if (lv_useCustomTitle)
    	{
    		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	}
    	else
    	{
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	}
    	
    }
    
    /**
     * Overrides the method used to set the screen title to set the proper icon according
     * to the current channel also.
     * 
     */
    @Override 
    public void setTitle(int titleId) 
    { 
    	// Installs the custom_title layout into the title area. This must happen before
    	// findViewById can return windowtitle.
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
    	TextView titleText = (TextView) findViewById(R.id.windowtitle); 
    	titleText.setText(titleId);
    	
    	// The title background and icon are replaced only when a channel is selected; otherwise
    	// the layout's own defaults remain.
    	setChannelDefaultIcon();
    } 
    
    @Override
    public void setTitle(CharSequence text)
    {
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
    	TextView titleText = (TextView) findViewById(R.id.windowtitle); 
    	titleText.setText(text);
    	
    	setChannelDefaultIcon();
    }
    
    
    /**
     * Shows the default title bar icon and title background for the current channel only if one 
     * is already selected.
     * 
     */
    private void setChannelDefaultIcon()
    {
    	// An empty channel code counts as no channel here, although getBitmapFromChannel(String)
    	// checks only for null.
    	if(getAppSharedData().getUserPreferences() != null && 
    	   getAppSharedData().getUserPreferences().getSelectedChannel() != null &&
    	   getAppSharedData().getUserPreferences().getSelectedChannel().length() > 0)
    	{
    		Bitmap channelTitleBackground = getBitmapFromChannel("title_background.png");
    		if(channelTitleBackground == null){
    			channelTitleBackground = BitmapFactory.decodeResource(getResources(), R.drawable.title_default);
    		}
    		RelativeLayout bkg = (RelativeLayout) this.findViewById(R.id.titleBackground);
    		
    		// Tiles are drawn while x <= screenWidth. With a 480 px screen and a 100 px tile,
    		// tiles start at 0, 100, 200, 300 and 400, and the last one is clipped at 480.
    		int screenWidth =  getWindowManager().getDefaultDisplay().getWidth();
    		// The height and pixel config come from the tile; the width always matches the screen.
    		Bitmap newBmp = Bitmap.createBitmap(screenWidth, channelTitleBackground.getHeight(), channelTitleBackground.getConfig());
    		
    		// Tile the title background horizontally across the screen width.
    		Canvas draw = new Canvas(newBmp);
    		int x = 0;
    		while(x <= screenWidth) 
    		{
    			draw.drawBitmap(channelTitleBackground, x, 0, null);
    			x += channelTitleBackground.getWidth();
    		}
    		
    		Drawable d = new BitmapDrawable(newBmp);
    		bkg.setBackgroundDrawable(d);
    		
    		ImageView icon = (ImageView )this.findViewById(R.id.DefaultTitle_Icon);
    		icon.setImageBitmap( getBitmapFromChannel("logo_small.png") );
    	}
    }
    
    /**
     * Shows a waiting screen on the app until it's closed again by calling
     * the closeWaitScreen method.
     */
	public void showWaitScreen()
	{
		// Can be called from any thread. The dialog is built on the UI thread, is indeterminate
		// and cannot be cancelled by the user. Each call overwrites progressDialog, so
		// closeWaitScreen dismisses only the most recent one.
		runOnUiThread(new Runnable(){
			public void run()
			{
				progressDialog = ProgressDialog.show(BaseActivity.this, "","Loading...", true, false);
			}
		});
		
	}
	
	/**
	 * Closes the wait screen.
	 */
	public void closeWaitScreen()
	{
		runOnUiThread(new Runnable(){
			public void run()
			{
				// Requires a prior showWaitScreen, since it dismisses whatever progressDialog
				// holds when the runnable runs.
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * Shows an alert on the current activity.
	 * 
	 * @param msg  Message to show.
	 */
	public void showAlert( final String msg )
	{
		// The text is captured at call time, so alerts asked for in quick succession each keep
		// their own message.
		showAlertMessage = msg;
		runOnUiThread(new Runnable(){
			public void run()
			{
				AlertDialog alert = new AlertDialog.Builder(BaseActivity.this).create();
				// The handler is empty; the button only dismisses the alert.
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
					}
                });
				alert.setMessage(msg);
				alert.show();        							   
			}
		});
	}
	
	/**
	 * This method is used to get bitmaps from images from the current selected channel
	 * based on the user preferences. Images are read from the channel folder as .bin files.
	 * 
	 * @param bitmapName  Name of the image file; .png and .jpg extensions are replaced with .bin.
	 * @return  The proper bitmap from the selected channel, a blank one if not found, or null if no channel is selected.
	 */
	public Bitmap getBitmapFromChannel( String bitmapName )
	{
		if(getAppSharedData().getUserPreferences() != null && 
		   getAppSharedData().getUserPreferences().getSelectedChannel() != null)
			return getBitmapFromChannel(getAppSharedData().getUserPreferences().getSelectedChannel(), bitmapName);
		else
			return null;
	}
	
	/**
	 * This method is used to get bitmaps from images from the channel indicated based on the channel code param.
	 * Images are read from the channel folder as .bin files; known images are cached once loaded.
	 * 
	 * @param channelCode  Code of the channel to read the image from.
	 * @param bitmapName  Name of the image file; .png and .jpg extensions are replaced with .bin.
	 * @return  The proper bitmap from the channel or a blank one if not found.
	 */
	public Bitmap getBitmapFromChannel( String channelCode, String bitmapName )
	{
		Bitmap bitmap;
		channelCode = channelCode.toLowerCase();
		// File names on disk must be lowercase with a .bin extension, for example "Logo.PNG"
		// becomes "logo.bin".
		bitmapName = bitmapName.toLowerCase().replaceAll(".png", ".bin").replaceAll(".jpg", ".bin");
		if(!channelCode.equals(cachedChannel))
		{
			background = titleBackground = logo = logoSmall = restaurantMarker = null;
			cachedChannel = channelCode;
		}
		
		// The cache is checked before the disk. Names other than these five are read from disk on
		// every call.
		if(bitmapName.equalsIgnoreCase("background.bin") && background != null)
			bitmap = background;
		else if(bitmapName.equalsIgnoreCase("title_background.bin") && titleBackground != null)
			bitmap = titleBackground;
		else if(bitmapName.equalsIgnoreCase("logo.bin") && logo != null)
			bitmap = logo;
		else if(bitmapName.equalsIgnoreCase("logo_small.bin") && logoSmall != null)
			bitmap = logoSmall;
		else if(bitmapName.equalsIgnoreCase("restaurant_marker.bin") && restaurantMarker != null)
			bitmap = restaurantMarker;
		else
		{
			// This blank placeholder is what is returned when the file is absent or cannot be
			// opened or read.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
			InputStream r_file;
			
	    	try
	    	{
	    		// The storage folder is concatenated directly with the channel code, so its value
	    		// must end with a path separator.
	    		File lo_FileConn =  new File(appSharedData.getUserPreferences().getChannelStorageFolder() + channelCode + "/" + bitmapName);
	    		
	    		if(lo_FileConn.exists() == false)
	    		{
	    			return bitmap;
	    		}
	    		r_file = new FileInputStream(lo_FileConn);
	    		
	    	}
	    	catch(Exception e)
	    	{ 
	    		return bitmap;
	    	}
	    	
			Bitmap decodedBitmap = null;
			try
			{	
				// The whole file is buffered in memory in 256-byte reads before decoding.
				int lv_maxResponseSize 		 = 256;
				
				byte[] response 			 = new byte[lv_maxResponseSize]; 
				ByteArrayOutputStream		 responseRawStraem =	new ByteArrayOutputStream();
				int len = 0;
				while(-1 != (len = r_file.read(response)))
				{	
					responseRawStraem.write(response, 0, len);
				}
				r_file.close();
				
				InputStream responseStream = new ByteArrayInputStream(responseRawStraem.toByteArray());
				// decodeStream yields null for bytes it cannot decode. A null then fails the !=
				// null cache checks above, so the file is read again on the next call.
				decodedBitmap = BitmapFactory.decodeStream(responseStream);
				
			}
			catch(Exception e)
			{
				return bitmap;
			}
			
			// Only the five known names are cached. The static fields keep them for the life of
			// the process.
			if (bitmapName.equalsIgnoreCase("background.bin")){
				background = decodedBitmap;
			}
			if (bitmapName.equalsIgnoreCase("title_background.bin")){
				titleBackground = decodedBitmap;
			}
			if (bitmapName.equalsIgnoreCase("logo.bin")){
				logo = decodedBitmap;
			}
			if (bitmapName.equalsIgnoreCase("logo_small.bin")){
				logoSmall = decodedBitmap;
			}
			if (bitmapName.equalsIgnoreCase("restaurant_marker.bin")){
				restaurantMarker = decodedBitmap;
			}
			
			bitmap = decodedBitmap;
		}
		
		return bitmap;
	}
	
	/**
	 * Returns the shared message parser, creating it on first use.
	 * 
	 * @return  The shared PogoMessageParser instance.
	 */
	public static PogoMessageParser getMessageParser()
	{
		// Lazily created static parser used by pogoMessageRequestError. The push and update
		// handlers build their own parsers instead.
		if(messageParser == null)
			messageParser = new PogoMessageParser();
		
		return messageParser;
	}
	
	public void getImageRequestCompleted(Bitmap responseObject, int methodId, Object state)
	{
		
	}
	

	
	/**
	 * Handles the errors that occur while performing a request, 
	 * this one displays an Alert on the screen with the 
	 * error message.
	 * 
	 * @param ex  Exception that was thrown while performing the request.
	 * @param lv_requestId  Integer that represents the type of call.
	 * @param state  Object that can be passed for any relevant information, usually null.
	 */
	public void requestError(Exception ex, int lv_requestId, Object state)
	{
		closeWaitScreen();
    	showAlert(ex.getMessage());   	
	}
	
	/**
	 * Called when a response message is received from a url post request, returns true
	 * if the message is successful, false otherwise.
	 * 
	 * @param response  Response from the server.
	 * @param lv_requestId  Integer that represents the type of call.
	 * @param state   Object that can be passed for any relevant information, usually null.
	 * @return boolean value that indicates if the call was successful or not.
	 */
	public boolean urlPostRequestCompleted(String response, int lv_requestId, Object state)
	{
		boolean lv_isValid = false;
		
		// The error status is found by a substring match on the raw response rather than by
		// parsing. On error, pogoMessageRequestError closes the wait screen and shows the alert;
		// on success, closing it is left to the caller.
		if(response.indexOf("<MessageStatus>ERROR</MessageStatus>") > 0)
		{
			pogoMessageRequestError(response, lv_requestId, state);
		}	    	
    	else
    	{
    		lv_isValid = true;
    	}
		
		
		return lv_isValid;
	}
	
	/**
	 * Handles the request errors of pogo class requests; it gets called
	 * within urlPostRequestCompleted, obtains the error
	 * message from the xml parser and displays it as an alert on the screen.
	 * 
	 * @param response  String xml that represents the information.
	 * @param lv_requestId  Integer that represents the type of call.
	 * @param state  Object that can be passed for any relevant information, usually null.
	 */
	public void pogoMessageRequestError(String response, int lv_requestId, Object state)
	{
		closeWaitScreen();
		
		PogoMessageParser messageParser = getMessageParser();
		KXmlParser parser;
		try 
		{
			// The status is parsed before the error message, the same order used for push and
			// update messages.
			parser = messageParser.createParser(response);
			messageParser.parseReturnMessageStatus(parser);
		}
		catch (Exception e) 
		{
			showAlert(e.getMessage());
			return;
		}
    	
    	ErrorMessageVo errMsg = messageParser.parseErrorMessage(parser);
    	showAlert(errMsg.getErrorMessage());
	}
	
	/**
	 * Gets called when a request with a time out error happens and displays a propper 
	 * message to the user to handle that error.
	 * 
	 * @param lv_requestId  Id of the request.
	 */
	public void requestTimeOut(int lv_requestId)
	{
		closeWaitScreen();
		showAlert("Carrier's network busy. Please try again.");
	}
	
	public void downloadFileCompleted(ByteArrayOutputStream responseRawStraem, MediaFileVo fileData){
		
	}
	
	public void downloadFileError(Exception e, MediaFileVo fileData){
		
	}
	
	/**
	 * Handles a push message sent by the server: shows a user message or offers a channel update.
	 * 
	 * @param response  String xml containing the push message data.
	 * @param lv_requestId  Integer that represents the type of call.
	 * @param state  Object that can contain any related information about the call, usually null.
	 */
	public void pushMessageReceived(String response, int lv_requestId, Object state)
	{
			
		//Parsing data.
		try
		{
			PogoMessageParser xmlMessageParser = new PogoMessageParser();
			KXmlParser xmlParser = new KXmlParser();
			// getBytes and InputStreamReader both use the platform default charset, so the round
			// trip keeps the text unchanged.
			xmlParser.setInput(new InputStreamReader(new ByteArrayInputStream(response.toString().getBytes())));
			xmlMessageParser.parseReturnMessageStatus(xmlParser);
			// Status and error are parsed and discarded so the parser moves on to the push message
			// body.
			xmlMessageParser.parseErrorMessage(xmlParser);
			
			pushMessasge = xmlMessageParser.parsePushMessage(xmlParser);
		}
		catch(Exception e)
		{
			showAlert("Critical error while parsing pushMessage data, message fail.");
			return;
		}
		
		//Handling push message request.
		if(pushMessasge.getMessageType().equals("SHOW_USER_MESSAGE") && !userMessageShowed)
		{
			//Showing text message from the server.
			showAlert(pushMessasge.getUserMessageText());
			userMessageShowed = true;
			
		}
		else if(pushMessasge.getMessageType().equals("UPDATE_MEDIA_CHANNEL"))
		{
			//Showing download dialog for channel update.
			runOnUiThread(new Runnable(){
				public void run()
				{
					// The dialog appears unless the channel ignores updates and the update is
					// optional. Any mandatory value other than "0" forces it.
					if(!getAppSharedData().getSelectedChannel().isIgnoreChannelUpdates() || !pushMessasge.getMandatory().equals("0"))
					{
						AddChannelDialog downloadDlg = new AddChannelDialog(BaseActivity.this, getAppSharedData().getSelectedChannel().getChannelCode());
						downloadDlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
				    	{
				    		// Android also dismisses a cancelled dialog, so downloadFinished runs
				    		// after a cancel as well.
				    		public void onDismiss(DialogInterface dialog) 
				    		{
				    			AddChannelDialog dlg = (AddChannelDialog)dialog;
				    			downloadFinished(dlg);
				    		}
				    	});
				    	downloadDlg.setOnCancelListener(new DialogInterface.OnCancelListener() 
						{
							public void onCancel(DialogInterface arg0) 
							{
								// Cancelling the channel download closes this activity.
								finish();
							}
						});
				    	downloadDlg.show();	
					}
			    	       							   
				}
			});
		}
	}
	
	
	/**
	 * This method is called when a request for an application update is performed and returns 
	 * whether the new update should be performed or not.
	 * 
	 * @param response  String representing the xml received from the server.
	 * @param lv_requestId Integer that represents the type of call.
	 * @param state  Object that can be passed for any relevant information, usually null.
	 * @return boolean value cancel or continue depending on the user selection on the alert.
	 */
	public boolean appUpdateRequest(String response, int lv_requestId, Object state)
	{	
		//Parsing data.
		try
		{
			PogoMessageParser xmlMessageParser = new PogoMessageParser();
			KXmlParser xmlParser = new KXmlParser();
			xmlParser.setInput(new InputStreamReader(new ByteArrayInputStream(response.toString().getBytes())));
			xmlMessageParser.parseReturnMessageStatus(xmlParser);
			xmlMessageParser.parseErrorMessage(xmlParser);
			
			appUpdate = xmlMessageParser.parseAppUpdateMessage(xmlParser);
		}
		catch(Exception e)
		{
			showAlert("Critical error while parsing appUpdate data, update fail.");
			return false;
		}
		
		//Handling update request.
		updateAccepted = false;
		
		runOnUiThread(new Runnable(){
			public void run()
			{
				// A mandatory update has only OK, and any dismissal, including the back key, calls
				// appUpdateAction, so it cannot be declined.
				if(appUpdate.getMandatory().equals("1"))
				{
					AlertDialog alert = new AlertDialog.Builder(BaseActivity.this).create();
					alert.setTitle("Application update!");
					alert.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
						}
	                });
					alert.setMessage("There's a new version of this application available with critical updates, click OK to download and update to the new version.");
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() 
					{
						public void onDismiss(DialogInterface arg0) 
						{
							appUpdateAction();
						}
					});
					alert.show(); 
					
					updateAccepted = true;
				}
				else
				{
					// Both No and any dismissal, including the one after Yes, set
					// ignoreAppUpdates. An optional update is therefore offered at most once per
					// process.
					if(!ignoreAppUpdates)
					{
						AlertDialog alert = new AlertDialog.Builder(BaseActivity.this).create();
						alert.setTitle("Application update!");
						alert.setMessage("There's a new version of this application available, would you like to download it?");
						alert.setButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) 
							{
							    updateAccepted = true;
							    appUpdateAction();
							    return ;
							}
			            });
						alert.setButton2("No", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int id) {
					        	ignoreAppUpdates = true;
					        }
					    });
						alert.setOnDismissListener(new DialogInterface.OnDismissListener() 
						{
							public void onDismiss(DialogInterface arg0) 
							{
								ignoreAppUpdates = true;
							}
						});
						alert.show(); 
					}
					else
					{
						updateAccepted = false;
					}
				}				
			}
		});
		
		return updateAccepted;
	}
	
	/**
	 * Assigned by appUpdateRequest before the runnable is posted, then read on the UI thread by
	 * the runnable and appUpdateAction.
	 */
	private AppUpdateVo appUpdate;
	
	/**
	 * Method used to perform the actions that an app update trigger when accepting the method that 
	 * basically is to open the browser in order to download the new apk whenever available.
	 * 
	 */
	private void appUpdateAction()
	{
		// With release notes, the browser opens only after the notes are dismissed; without them
		// it opens immediately. The main menu is started first with CLEAR_TOP, which removes the
		// activities above it, so returning from the browser lands there.
		if(appUpdate.getDescription() != null && !appUpdate.getDescription().equals(""))
		{
			AlertDialog alert = new AlertDialog.Builder(BaseActivity.this).create();
			alert.setTitle("Release notes");
			alert.setButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        }
		    });
			alert.setMessage(appUpdate.getDescription());
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() 
		    {
		    	public void onDismiss(DialogInterface arg0) 
		    	{
		    		Intent mainMenuIntent = new Intent(BaseActivity.this, MainMenuActivity.class);
		    	    mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	    startActivity(mainMenuIntent);

		    	    Intent i = new Intent(Intent.ACTION_VIEW);
		            i.setData(Uri.parse(appUpdate.getDownloadUrl()));
		            startActivity(i);
		    	}
		    });
		    alert.show();	
		}
		else
		{
			Intent mainMenuIntent = new Intent(BaseActivity.this, MainMenuActivity.class);
    	    mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    startActivity(mainMenuIntent);
    	    
    	    Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(appUpdate.getDownloadUrl()));
            startActivity(i);
		}
	}
	
	private void downloadFinished(AddChannelDialog dlg)
	{
		// Any result other than DOWNLOAD_FINISHED or DOWNLOAD_FAIL leaves the shared data unchanged.
		if(dlg.getDialogResult() == AddChannelDialog.DOWNLOAD_FINISHED)
		{
			MediaChannelVo mediaChannel = dlg.getDonwloadedChannelInfo();
			getAppSharedData().setSelectedChannel(mediaChannel);
			
			ArrayList<PaymentMethod> paymentMethods = dlg.getDownloadedPaymentMethods();
			getAppSharedData().setPaymentMethods(paymentMethods);
			
			TreeMap<Integer,CategoryVo> categories = dlg.getDonwloadedChannelCategories();
			getAppSharedData().setChannelCategories(categories);
			
			MenuCustomizationVo menuCust = dlg.getDownloadedMenuCustomization();
			getAppSharedData().setMenuCustomization(menuCust);
			
			TreeMap<Integer, MenuItemVo> menuItems = dlg.getMenuItems();
			getAppSharedData().setMenuItems(menuItems);
			
			// The in-memory channel data is replaced first; then the selected channel code is
			// saved through DBManager so it persists.
			getAppSharedData().setDefaultChannelMenuOverrided(false);
			getAppSharedData().getUserPreferences().setSelectedChannel(mediaChannel.getChannelCode());
			DBManager.getInstance().saveUserPreferences(getAppSharedData().getUserPreferences());
		}
		else if(dlg.getDialogResult() == AddChannelDialog.DOWNLOAD_FAIL)
		{
			//RESULT ERROR
			showAlert("Error while downloading updates, please try again.");
		}
	}	
}
