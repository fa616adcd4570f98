/*
 * Shows a progress dialog while the channel with the given code is fetched from the server and
 * stored on the device. onCreate starts a ChannelDownloader, which posts an XML info request; its
 * reply callback parses the channel, compares its media files with those already stored, queues
 * new or newer ones with DownloadManager and saves channel, categories, menu customisation and
 * payment methods through DBManager. Each saved file advances a counter, and the dialog closes
 * with DOWNLOAD_FINISHED once all are saved, at once if none were needed. Any error shows an alert
 * whose dismissal closes the dialog with DOWNLOAD_FAIL, and cancel gives DOWNLOAD_CANCELLED.
 * Callers read getDialogResult and the getters once the dialog is gone.
 */
package com.lannezo.mobidines.components.ui.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lannezo.mobidines.BaseActivity;
import com.lannezo.mobidines.MainActivity;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.net.DownloadManager;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.base.ErrorMessageVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.MediaFileVo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

public class AddChannelDialog extends ProgressDialog {
	
	/**
	 * Result codes for getDialogResult; the result stays -1 until one of them is set.
	 */
	public static final int DOWNLOAD_FINISHED = 1;
	public static final int DOWNLOAD_FAIL = 2;
	public static final int DOWNLOAD_CANCELLED = 3;

	// ------------------------------------------------------------------
	// Fields
	// ------------------------------------------------------------------
	private String channelCode = "";
	private boolean isInDownloadMode = false;
	private ArrayList<PaymentMethod> channelPaymentMethods = null;
	private TreeMap<Integer, CategoryVo> channelCategories = null;
	private TreeMap<Integer, MenuItemVo> channelItems = null;
	private MenuCustomizationVo channelMenuCustomization = null;
	private MediaChannelVo downloadedChannelInfo = null;
	private BaseActivity mainScreen;
	/**
	 * Written by cancel and by the downloader callbacks, which may run off the UI thread, and read
	 * by callers and by the reply callback.
	 */
	private volatile int dialogResult = -1;
	
	/**
	 * Nothing is requested here; the download starts in onCreate, when the dialog is first shown.
	 */
	public AddChannelDialog(BaseActivity context, String code) {
		super(context);
		mainScreen = context;
		channelCode = code;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cancelling goes through cancel(), which stops the downloads and removes the channel from
		// the database.
		setCancelable(true);
		ChannelDownloader dowloader = new ChannelDownloader();
		dowloader.downloadChannel(channelCode);	
	}
	
	@Override
	public void cancel() {
		// Stops every queued file download and removes whatever was already saved for this
		// channel; a blank code skips the delete.
		DownloadManager.getInstance().cancelAllDownloads();
		if (channelCode != null && channelCode.length() > 0) {
			DBManager.getInstance().deleteChannel(channelCode);
		}

		// Set before super.cancel so a dismiss listener reading getDialogResult sees it, and so a
		// server reply arriving later is ignored.
		dialogResult = DOWNLOAD_CANCELLED;
		super.cancel();
	}
	
	public int getDialogResult() {
		return dialogResult;
	}
	
	/**
	 * Stays null unless a reply was parsed without error.
	 */
	public MediaChannelVo getDonwloadedChannelInfo() {
		return downloadedChannelInfo;
	}
	
	public ArrayList<PaymentMethod> getDownloadedPaymentMethods() {
		return channelPaymentMethods;
	}
	
	public TreeMap<Integer, CategoryVo> getDonwloadedChannelCategories() {
		return channelCategories;
	}
	
	public MenuCustomizationVo getDownloadedMenuCustomization() {
		return channelMenuCustomization;
	}
	
	public TreeMap<Integer, MenuItemVo> getMenuItems() {
		return channelItems;
	}
	

	// ----------------------------------------------------------------------
	// Internal class that controls the channel download process
	// ----------------------------------------------------------------------
	private class ChannelDownloader extends BaseActivity {
		
		/**
		 * ChannelDownloader extends BaseActivity to receive the ComManager and DownloadManager
		 * callbacks and to reach getAppSharedData and getMessageParser.
		 */
		private String strChannelCode;
		private TreeMap<Integer, CategoryVo> categories;
		private MenuCustomizationVo menuCustomization;
		private TreeMap<Integer, MenuItemVo> items;
		private MediaChannelVo mediaChannel;
		private ArrayList<PaymentMethod> paymentMethods;
		private volatile int downloadCount = 0;
		private ErrorMessageVo errMsg;
		/**
		 * Holds the text the next posted runnable shows, because the anonymous Runnables here read
		 * this field rather than a local copy.
		 */
		private String tmpMsg;
		/**
		 * fileDownloadCounter is the 1-based number of the file now downloading; fileDownloadTotal
		 * is how many files were queued.
		 */
		private int fileDownloadCounter = 0;
		private int fileDownloadTotal = 0;
		
		
		/**
		 * Callbacks may arrive off the UI thread, so the dialog text is changed through a runnable
		 * posted to the main activity.
		 */
		private void changeStatusMessage(String message) {
			tmpMsg = message;
			MainActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
					AddChannelDialog.this.setMessage(tmpMsg);                  			
			}});
		}
		
		/**
		 * The result is stored before dismiss so anything reacting to the dismissal already sees
		 * it.
		 */
		private void closeDialog(int result) {
			// Set the result of the dialog
			dialogResult = result;
			
			// Close the dialog
			AddChannelDialog.this.dismiss();
		}
		
		// --------------------------------------------------------------------------
		// Methods that controls the channel download process
		// --------------------------------------------------------------------------
		public void downloadChannel(String channelCode) {
			// Change the satatus message
			changeStatusMessage("Connecting...");
				
			// Start the channel download
			strChannelCode = channelCode;

			// Send request to get the channel info
			String model = ComManager.getInstance().getDeviceModel();
			// A missing OS version is sent as an empty string.
			String version = ComManager.getInstance().getDeviceOSVersion();
			if (version == null) version = "";
			// Version of the currently selected channel, or empty when none is selected; it goes
			// into the request header.
			String blc = "";
			if (ChannelDownloader.this.getAppSharedData().getSelectedChannel() != null) blc = ChannelDownloader.this.getAppSharedData().getSelectedChannel().getChannelVersion();
				
			PogoMessageParser parser = ChannelDownloader.this.getMessageParser();
			// Envelope: a header naming getMediaChannelInfo with the user's credentials, channel
			// code and version, then a body with the device model and OS version.
			String message = "<tns:PogoMessage xmlns:tns=\"http://www.lannezo.com/PogoComMessageSchema\" >" +  
								parser.buildHeaderMessage("getMediaChannelInfo", ChannelDownloader.this.getAppSharedData().getUserName(), ChannelDownloader.this.getAppSharedData().getPassword(), channelCode, blc) + 
								"<MessageBody>" + 
									parser.buildDeviceInfoMessage(model, version, channelCode) + 
								"</MessageBody></tns:PogoMessage>";
		
			// Call id 0; the reply arrives in urlPostRequestCompleted, or in requestTimeOut or
			// requestError on this object.
			ComManager.getInstance().doAsyncPostURL(message, this , 0, null, false, false);
		}

		/**
		 * The OK button does nothing itself; dismissing the alert in any way runs
		 * closeDialog(DOWNLOAD_FAIL), so each error ends the progress dialog only after the user
		 * sees the message.
		 */
		private void showError(String msg) {
			AlertDialog alert = new AlertDialog.Builder(mainScreen).create();
			alert.setButton("OK", new DialogInterface.OnClickListener() {
	   				public void onClick(DialogInterface dialog, int id) {

	   				}
	   			});
	   		alert.setMessage(msg);
	   		alert.show();
	   		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					closeDialog(DOWNLOAD_FAIL);
				}
			});			
		}
		
		
		@Override
		public void getImageRequestCompleted(Bitmap img, int callId, Object context) {			
		}

		@Override
		public boolean urlPostRequestCompleted(String data, int callId, Object context) {
			// A reply that comes after the user cancelled is dropped.
			if (dialogResult == DOWNLOAD_CANCELLED)
				return false;
			// A reply carrying the ERROR status element is parsed for its error text, which is
			// shown, and false is returned.
			if (data.indexOf("<MessageStatus>ERROR</MessageStatus>") > 0) {
				PogoMessageParser parser = getMessageParser();
				KXmlParser xpp = null;
				// First parse the status to confirm the successful operation in the server
				try {
					xpp = parser.createParser(data);
					parser.parseReturnMessageStatus(xpp);
				} catch (Exception e) {	
					MainActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
						showError("Critical error while parsing server data, download fail.");					
					}});
					return false;
				}

				// Kept in a field so the posted runnable can read it.
				errMsg = parser.parseErrorMessage(xpp);
			
				MainActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
					showError("Error: " + errMsg.getErrorMessage() + ". Download fail.");
				}});
				return false;
			} 
			
			PogoMessageParser parser = getMessageParser();
			
			// First parse the status to confirm the successful operation in the server
			try {
				KXmlParser xpp = parser.createParser(data);
				parser.parseReturnMessageStatus(xpp);
				
				// Secondly parse the returned file information
				categories = new TreeMap<Integer, CategoryVo>();
				items = new TreeMap<Integer, MenuItemVo>();
				menuCustomization = new MenuCustomizationVo();
				paymentMethods = new ArrayList<PaymentMethod>();
				mediaChannel = parser.parseMediaFileMessage(xpp, categories, menuCustomization, items, paymentMethods);
			
			} catch (Exception e) {
				MainActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
					showError("Critical error while parsing server data, download fail.");
				}});
				return false;
			}
			
			// Check the existent files and take note of the files that needs to be download
			Vector downFiles = null;
			// Files already stored for this channel; when the channel is unknown the list stays
			// empty and every server file is queued.
			if (DBManager.getInstance().getChannel(strChannelCode) != null) {
				downFiles = DBManager.getInstance().getChannel(strChannelCode).getMediaFiles();
			}
			
			if (downFiles == null) {
				downFiles = new Vector();
			}
			
			Vector fDown = new Vector();
			// A server file is queued when no stored file has the same name, ignoring case, or
			// when a stored match has an older creation time. Example: server menu.png at 10:00
			// and stored MENU.PNG at 09:00 means queued; stored at 10:00 means skipped.
			for (int j=0; j < mediaChannel.getMediaFiles().size(); j++) {
				MediaFileVo newFile = mediaChannel.getMediaFiles().elementAt(j);
				Calendar cNewFile = newFile.getCreationTimeStampAsCalendar();
				boolean fileFound = false;
				for (int i=0; i < downFiles.size(); i++) {
					MediaFileVo file = (MediaFileVo) downFiles.elementAt(i);
					if (newFile.getFileName().equalsIgnoreCase(file.getFileName())) {
						fileFound = true;
						
						Calendar cFile = file.getCreationTimeStampAsCalendar();
						if (cNewFile.after(cFile)) {
							fDown.addElement(newFile);
							break;
						}
					}
				}
				
				// If the file is not in the downloaded file list is because it's a 
				// new file to download
				if (!fileFound) fDown.addElement(newFile);
			}
			
			// Download new-modified files information
			fileDownloadCounter = 1;
			fileDownloadTotal = fDown.size();
			if (fDown.size() > 0) {
				changeStatusMessage("Downloading file " + fileDownloadCounter + " of " + fileDownloadTotal);
			}
			
			for (int i=0; i < fDown.size(); i++) {
				MediaFileVo mf = (MediaFileVo) fDown.elementAt(i);
				// Each file reports back through downloadFileCompleted or downloadFileError on
				// this object.
				DownloadManager.getInstance().addDownload(mf, this);
			}
			
			// Save the information of the channel in the DB
			DBManager.getInstance().saveChannel(mediaChannel);
			downloadedChannelInfo = mediaChannel;
			
			DBManager.getInstance().saveCategories(mediaChannel.getChannelCode(), categories);
			channelCategories = categories;
			channelItems = items;
			DBManager.getInstance().saveMenuCustomizations(mediaChannel.getChannelCode(), menuCustomization);
			channelMenuCustomization = menuCustomization;
			
			DBManager.getInstance().saveChannelPaymentOptions(mediaChannel.getChannelCode(), paymentMethods);
			channelPaymentMethods = paymentMethods;

			// With nothing to download there will be no file callbacks, so the dialog has to close
			// here.
			if (fDown.size() <= 0) {
				closeDialog(DOWNLOAD_FINISHED);				
			}
			
			return true;
		}

		@Override
		public void pushMessageReceived(String data, int callId, Object context) {			
		}
		
		@Override
		public void downloadFileCompleted(ByteArrayOutputStream dataStream, MediaFileVo downloadedFileInfo) {
			try {
				// A false result means the file could not be stored, and it is handled as a space
				// error through downloadFileError.
				boolean result = DBManager.getInstance().saveChannelMediaFile(strChannelCode, downloadedFileInfo, dataStream);
				if (!result) {
					downloadFileError(new Exception("There's no enought space in the device to download the channel.\nTry to delete old channel, pictures and files to free space or change the storage folder to an SD Card."), downloadedFileInfo);
				} else {
					// Example with 3 files: after the third save the counter becomes 4, which is
					// over the total, so the dialog closes as finished.
					fileDownloadCounter ++;
					if (fileDownloadCounter <= fileDownloadTotal) {
						changeStatusMessage("Downloading file " + fileDownloadCounter + " of " + fileDownloadTotal);
					} else {
						closeDialog(DOWNLOAD_FINISHED);
					}
				}
			} catch (Exception ex)  {
				tmpMsg = ex.getMessage();
				MainActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
					showError("Error: " + tmpMsg );				
				}});
			}
		}

		@Override
		public void downloadFileError(Exception error, MediaFileVo downloadedFileInfo) {
			// If we have one error we must cancel and close all download
			DownloadManager.getInstance().cancelAllDownloads();
			tmpMsg = error.getMessage();
			DBManager.getInstance().deleteChannel(strChannelCode);
			MainActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
				showError("Error: " + tmpMsg);
			}});
		}
		
		@Override
		public void requestTimeOut(int callId) {
			MainActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
				showError("Timeout while trying to get Channel Info, please try again.");
			}});
		}

		@Override
		public void requestError(Exception ex, int callId, Object context) {
			tmpMsg = ex.getMessage();
			MainActivity.getInstance().runOnUiThread(new Runnable() { public void run() {
				showError(tmpMsg);
			}});
		}
	}
}
