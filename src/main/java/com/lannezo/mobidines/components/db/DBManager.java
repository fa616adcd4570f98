/*
 * Persists the app's local data on the device and reads it back, mostly as gzip-compressed XML
 * files plus one Java-serialized object. The XML save methods build the document by hand, passing
 * free-text values through Utils.encodeXmlString, delete any old file and write the new one
 * through a GZIPOutputStream. The XML readers open the same path, unzip it and walk it with a
 * KXmlParser, either directly or through PogoMessageParser. Channel data lives in one lower-cased
 * folder per channel code under the storage folder held in shared user preferences, which
 * checkChannelStorageFolder prepares and isInsideFolder confines. The preferences file sits at a
 * fixed path under the app data directory. The XML readers return null for a missing or unreadable
 * file, and delete the file when the failure is an IOException.
 */
package com.lannezo.mobidines.components.db;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lannezo.mobidines.BaseActivity;
import com.lannezo.mobidines.MainActivity;
import com.lannezo.mobidines.Utils;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.CustomizationGroupLineVo;
import com.lannezo.mobidines.components.vo.CustomizationGroupVo;
import com.lannezo.mobidines.components.vo.CustomizationOptionVo;
import com.lannezo.mobidines.components.vo.CustomizationSizeGroupVo;
import com.lannezo.mobidines.components.vo.CustomizationVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.SizeChoiceVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.MediaFileVo;
import com.lannezo.mobidines.components.vo.base.PaymentFieldInfo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.vo.base.UserPreferencesVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/*
 * Repository for storing/retrieving channel information
 */

public class DBManager {

	/**
	 * Folder name shared by both storage roots: the app-private path below and the
	 * external-storage path built in getPrefferedChannelStorageFolder.
	 */
	public static final String pogoDinesMainFolder="mobidines";
	/**
	 * Evaluated once, when the class is first loaded, so MainActivity.getInstance() must already
	 * return an instance at that moment. The path ends with "/", so file names are appended
	 * directly. The preferences file always lives here, whatever the channel storage folder is.
	 */
	public static final String pogoDinesFolder= Environment.getDataDirectory().getAbsolutePath()+"/data/"+MainActivity.getInstance().getPackageName()+"/"+pogoDinesMainFolder+"/";
	/**
	 * Channel files below are found at storageFolder + channelCode + "/" + name. This one is
	 * written by saveChannel and read by getChannel and getBasicChannel.
	 */
	public static final String pogoDinesChannelFileName="channelInfo.xml";
	public static final String pogoDinesChannelMenuCustomizationFileName = "MenuCust.xml";
	public static final String pogoDinesPrefFileName="preferences.xml";
	public static final String pogoDinesChannelCategoryFileName="Categories.xml";
	public static final String pogoDinesChannelPaymentMethodsFileName = "PaymentMethods.xml";
	/**
	 * The favorite location is stored with Java serialization in the app's private files area
	 * through Context, not under pogoDinesFolder.
	 */
	public static final String pogoDinesFavoriteLocationFileName= "favlocation.ser";
	
	public static final String pogoDinesOrderHistory = "OrderHistory.xml";
	public static final String pogoDinesOrderHistoryDetail = "OrderHistoryDetail.xml"; 
  
	public static final String pogoKey = "pogo_corp_223_14_99";
	
	private static final String FIELD_BLANK_VALUE="[_BLANK_]";
    private static DBManager dbManager = null;

	/**
	 * Threshold compared against MemoryStatus sizes in hasMininumDiskSpace. It is public and
	 * non-final, so a caller can change it for every later check.
	 */
	public static long minimumDiskSpace = 250000L;
	
	/**
	 * Every use of config reads the channel storage folder through
	 * getAppSharedData().getUserPreferences().getChannelStorageFolder(). That string is joined
	 * directly to the channel code, so it must end with a separator, as both values from
	 * getPrefferedChannelStorageFolder do.
	 */
	private BaseActivity config = new BaseActivity();
	private static final int MAX_ORDER_HISTORY=10;
	
	private static int pwd_retry_counter = 1;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private DBManager(){
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same object on each later
	 * call. There is no locking around the null check.
	 */
	public static DBManager getInstance(){
    	if (dbManager == null){
            dbManager = new DBManager();
    	}
    	return dbManager;
    }

	/**
	 * Serializes the whole StoreLocationVo into the private file. MODE_PRIVATE without append
	 * truncates, so any previous content is replaced. Any failure, including a non-serializable
	 * field, is only logged, so the caller cannot tell whether the save worked.
	 */
	public void saveFavoriteLocation(StoreLocationVo favoriteLocation,
			Context ctx) {
		try{
			FileOutputStream fos = ctx.openFileOutput(pogoDinesFavoriteLocationFileName,Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(favoriteLocation);
			// Closing the ObjectOutputStream flushes it and also closes the underlying
			// FileOutputStream.
			os.close();

			
		} catch(Exception ex){
			Log.w("MobiDines - DBManager","Error saving favorite location: "+ex.getMessage());
		}
	}

	/**
	 * Returns null when nothing was saved yet, because the open throws FileNotFoundException. It
	 * also returns null when the stored object cannot be read back as a StoreLocationVo. Both
	 * cases are logged as warnings.
	 */
	public StoreLocationVo getFavoriteLocation(Context ctx) {
		StoreLocationVo favLocation=null;
		try{
			FileInputStream fis = ctx.openFileInput(pogoDinesFavoriteLocationFileName);
			ObjectInputStream is = new ObjectInputStream(fis);
			favLocation = (StoreLocationVo) is.readObject();
			is.close();
		} catch(Exception ex){
			Log.w("MobiDines - DBManager","Error loading favorite location: "+ex.getMessage());
		}
		return favLocation;
	}
	
	/**
	 * Writes one flat <preferences> element. getUserPreferences reads its children back by tag
	 * name, so renaming a tag here needs the same change there. Booleans are written as
	 * "true"/"false" by string concatenation, which the reader compares case-insensitively.
	 */
	public void saveUserPreferences(UserPreferencesVo preferences){
		StringBuffer xml=new StringBuffer();
		
		xml.append("<PogoDines><preferences>");
		
		xml.append("<userName>"+Utils.encodeXmlString(preferences.getName())+"</userName>");
		xml.append("<phoneNumber>"+Utils.encodeXmlString(preferences.getPhoneNumber())+"</phoneNumber>");
		xml.append("<emailAddress>"+Utils.encodeXmlString(preferences.getEmailAddress())+"</emailAddress>");
		xml.append("<selectedChannel>"+preferences.getSelectedChannel()+"</selectedChannel>");
		xml.append("<channelStorageFolder>"+preferences.getChannelStorageFolder()+"</channelStorageFolder>");
		xml.append("<deliveryAddress>"+Utils.encodeXmlString(preferences.getDeliveryAddress())+"</deliveryAddress>");
		xml.append("<acceptedTerms>"+preferences.isAcceptedTerms()+"</acceptedTerms>");
		xml.append("<activated>"+preferences.isActivated()+"</activated>");			
		xml.append("<lastRecordID>"+preferences.getLastRecordID()+"</lastRecordID>");
		xml.append("<serialNum>"+preferences.getSerialNum()+"</serialNum>");
		xml.append("<savedZipCode>"+preferences.getSavedZipCode()+"</savedZipCode>");
		xml.append("<useGpsForSearch>"+preferences.isUseGpsForSearch()+"</useGpsForSearch>");
		xml.append("</preferences></PogoDines>");
		
		String data = xml.toString();
			
		try{
			File lo_FileConn;
			FileOutputStream fileOutStream;
			GZIPOutputStream w_file;
			byte[] receivedData;
			
			// The old file is deleted before the new one is written. A failure later in the try
			// therefore leaves no preferences file, and getUserPreferences then returns null.
			// Exceptions are swallowed and nothing is reported.
			lo_FileConn = new File(pogoDinesFolder + pogoDinesPrefFileName); 
			
			//Replace any existing file
			if(lo_FileConn.exists())
				lo_FileConn.delete();		

			lo_FileConn.createNewFile(); 
			fileOutStream = new FileOutputStream(lo_FileConn);
			w_file  = new GZIPOutputStream(fileOutStream);
			
			//we convert string to byte array
			receivedData = data.getBytes();
			
			//finally we write data in the stream
			w_file.write (receivedData, 0, receivedData.length);
			// Closing the GZIPOutputStream writes the remaining compressed data and the gzip
			// trailer, and also closes fileOutStream.
			w_file.close();
			fileOutStream.close();
			
		} catch(Exception ex){
		}
							
	}
	
	/**
	 * Returns a filled UserPreferencesVo, or null when the file is missing, the root is not
	 * PogoDines/preferences, or any error occurs. A corrupt gzip stream raises an IOException
	 * (ZipException is one), which also deletes the file. A bad lastRecordID such as "12a" throws
	 * NumberFormatException, which returns null but keeps the file.
	 */
	public UserPreferencesVo getUserPreferences(){		
		UserPreferencesVo preferences = new UserPreferencesVo();
		File lo_FileConn=null;
		FileInputStream fileInStream;
		String tagName,tagValue;
		GZIPInputStream r_file;

		//Create a new XML Parsers
		KXmlParser parser;
		PogoMessageParser messageParser;
		
		try{

			lo_FileConn = new File(pogoDinesFolder+pogoDinesPrefFileName);
			if(!lo_FileConn.exists()){
				return null;
			} 

			fileInStream    = new FileInputStream(lo_FileConn);
			r_file  = new GZIPInputStream(fileInStream);

			parser=new KXmlParser();			
			messageParser=new PogoMessageParser();
			// InputStreamReader decodes with the platform default charset, the same one
			// String.getBytes uses when the file is written.
			parser.setInput(new InputStreamReader(r_file));

			// From the start of the document, the first nextTag lands on <PogoDines> and the
			// second on <preferences>. setTagPosition then checks the expected element and parent
			// before the loop starts.
			parser.nextTag();
			parser.nextTag(); //Goes to the first element in the xml /PogoDines/preferences
			if(messageParser.setTagPosition(parser, "preferences", "PogoDines")){
				parser.nextTag();				
				// Each pass reads one child. nextText returns its text and leaves the parser on
				// that child's end tag. The nextTag at the bottom moves to the next child's start
				// tag or to </preferences>, which ends the loop. Tags not matched below are read
				// and ignored.
				while(!parser.getName().equals("preferences")){//We arrived at the end of the file or to the object delimiter
					tagName = parser.getName();
					tagValue = parser.nextText();

					if(tagName!=null){
						if(tagName.equals("userName"))
							preferences.setName(tagValue);
						if(tagName.equals("phoneNumber"))
							preferences.setPhoneNumber(tagValue);
						if(tagName.equals("emailAddress"))
							preferences.setEmailAddress(tagValue);
						if(tagName.equals("selectedChannel"))
							preferences.setSelectedChannel(tagValue);
						if(tagName.equals("channelStorageFolder"))
							preferences.setChannelStorageFolder(tagValue);
						if(tagName.equals("deliveryAddress"))
							preferences.setDeliveryAddress(tagValue);
						if(tagName.equals("acceptedTerms"))
							preferences.setAcceptedTerms(tagValue.equalsIgnoreCase("true")); 
						if(tagName.equals("activated"))
							preferences.setActivated(tagValue.equalsIgnoreCase("true"));
						// parseInt throws on an empty or non-numeric value, which aborts the whole
						// read and returns null.
						if(tagName.equals("lastRecordID"))
							preferences.setLastRecordID(Integer.parseInt(tagValue));
						if(tagName.equals("serialNum"))
							preferences.setSerialNum(tagValue);
						if(tagName.equals("savedZipCode"))
							preferences.setSavedZipCode(tagValue);
						if(tagName.equals("useGpsForSearch"))
							preferences.setUseGpsForSearch(tagValue.equalsIgnoreCase("true"));
					}
					
					parser.nextTag();					
				}
			} else {
				return null;
			}

			r_file.close();
			fileInStream.close();

			return preferences;
			
		} catch(IOException ex){
			try{
				if(lo_FileConn!=null)
					lo_FileConn.delete();
			} catch (Exception ef){
				
			}
			
			return null;
		} catch(Exception ex){
			return null;
		}
	}
	
	
	/**
	 * Lower-cases the channel code so the folder name matches what getCategories and the other
	 * methods build. Throws a RuntimeException when the channel folder cannot be prepared. False
	 * is returned only when writing the file fails.
	 */
	public boolean saveCategories(String channelCode, TreeMap<Integer,CategoryVo> categories){	
		channelCode = channelCode.toLowerCase();
		if(!checkChannelStorageFolder(channelCode)){
			throw new RuntimeException("Cannot create folder for channel "+channelCode);
		}
		
		StringBuffer xml=new StringBuffer();
		
		xml.append("<PogoDines><Categories>");
		// TreeMap values come out in ascending key order, so categories are written sorted by map
		// key. The key itself is not written, only CategoryId.
		Iterator<CategoryVo> categs = categories.values().iterator();
		while(categs.hasNext()){
			CategoryVo category = categs.next();
			// Lower-cases the image file name on the caller's CategoryVo as well as in the output.
			// This matches the lower-case names that saveChannelMediaFile gives stored media
			// files.
			if(category.getImageFileName()!=null)
				category.setImageFileName(category.getImageFileName().toLowerCase());
			
			xml.append("<Category>");
			xml.append("<CategoryId>"+category.getCategoryId()+"</CategoryId>");
			xml.append("<CategoryName>"+Utils.encodeXmlString(category.getCategoryName())+"</CategoryName>");
			xml.append("<SortOrder>"+category.getSortOrder()+"</SortOrder>");
			xml.append("<UpSellMessage>"+Utils.encodeXmlString(category.getUpSellMessage())+"</UpSellMessage>");
			xml.append("<UpSellPriority>"+category.getUpSellPriority()+"</UpSellPriority>");
			xml.append("<ImageFileName>"+Utils.encodeXmlString(category.getImageFileName())+"</ImageFileName>");
			xml.append("<CustomizationGroupId>"+category.getCustomizationGroupId()+"</CustomizationGroupId>");
			xml.append("<IsCustomizationMandatory>"+category.isCostomizationMandatory()+"</IsCustomizationMandatory>");
			
			// Menu items are nested inside their <Category> in list order. This loop runs outside
			// the try, so a null list throws a NullPointerException out of this method.
			ArrayList<MenuItemVo> menuItens = category.getMenuItems();
			
			for(int idx=0;idx<menuItens.size();idx++){
				MenuItemVo menuItem = menuItens.get(idx);
				xml.append("<MenuItem>");
				xml.append("<MenuItemId>"+menuItem.getMenuItemId()+"</MenuItemId>");
				xml.append("<ItemName>"+Utils.encodeXmlString(menuItem.getItemName())+"</ItemName>");
				xml.append("<ItemDescription>"+Utils.encodeXmlString(menuItem.getItemDescription())+"</ItemDescription>");
				xml.append("<SortOrder>"+menuItem.getSortOrder()+"</SortOrder>");
				xml.append("<BasePrice>"+menuItem.getBasePrice()+"</BasePrice>");
				xml.append("<CustomizationIsMandatory>"+menuItem.isCustomizationMandatory()+"</CustomizationIsMandatory>");
				xml.append("<CustomizationGroupId>"+menuItem.getCustomizationGroupId()+"</CustomizationGroupId>");
				xml.append("<CustomizationSizeGroupId>"+menuItem.getCustomizationSizeGroupId()+"</CustomizationSizeGroupId>");
				xml.append("</MenuItem>");
			}
			xml.append("</Category>");
			
		}
		xml.append("</Categories></PogoDines>");
		
		String data = xml.toString();
			
		try{
			
			
			File lo_FileConn;
			GZIPOutputStream w_file;
			byte[] receivedData;
			
			lo_FileConn= new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode + "/" + pogoDinesChannelCategoryFileName);
			
			//Replace any existing file
			if(lo_FileConn.exists())
				lo_FileConn.delete();
			
			lo_FileConn.createNewFile();
			w_file  = new GZIPOutputStream(new FileOutputStream(lo_FileConn));
					
			//we convert string to byte array
			receivedData = data.getBytes();
			//finally we write data in the stream
			w_file.write (receivedData, 0, receivedData.length);
			// flush and close finish the gzip stream, and closing it also closes the
			// FileOutputStream it wraps.
			w_file.flush();
			w_file.close();

		
		} catch(Exception ex){
			return false;
		} 
			
			
		return true;
	} 
	
	/**
	 * Parsing is delegated to PogoMessageParser.parseChannelCategories, which receives the
	 * caller's menuItems map together with the new categories map. Returns null when the file is
	 * missing, when the parser reports false, or on any exception. An IOException also deletes the
	 * file.
	 */
	public TreeMap<Integer,CategoryVo> getCategories(String channelCode, TreeMap<Integer,MenuItemVo> menuItems){
		channelCode = channelCode.toLowerCase();
		
		TreeMap<Integer,CategoryVo> categories = new TreeMap<Integer,CategoryVo>();
		
		File lo_FileConn=null;
		GZIPInputStream r_file;
		
		try{
			lo_FileConn = new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder()+ channelCode + "/"+pogoDinesChannelCategoryFileName);
			if(!lo_FileConn.exists()){
				return null;
			} 

			r_file  = new GZIPInputStream(new FileInputStream(lo_FileConn));
			KXmlParser parser=new KXmlParser();
			PogoMessageParser messageParser=new PogoMessageParser();
			parser.setInput(new InputStreamReader(r_file));
			
			if(!messageParser.parseChannelCategories(parser, categories, menuItems)){
				categories=null;
			}
			r_file.close();
		} catch(IOException ex){
			try{
				if(lo_FileConn!=null)
					lo_FileConn.delete();
			} catch (Exception ef){
				
			}
			
			categories=null;
		} catch(Exception ex){
			categories=null;
		}
		
		return categories;
	}
	
	/**
	 * Writes up to three kinds of sibling elements under <MenuCustomization>: groups, then
	 * customizations, then size groups. Each section is written only when its collection is
	 * non-null. Like saveCategories, it throws when the channel folder cannot be prepared and
	 * returns false when the write fails.
	 */
	public boolean saveMenuCustomizations(String channelCode, MenuCustomizationVo menuCustomization){
		channelCode = channelCode.toLowerCase();

		if(!checkChannelStorageFolder(channelCode)){
			throw new RuntimeException("Cannot create folder for channel "+channelCode);
		}
		
		StringBuffer xml=new StringBuffer();
		
		xml.append("<PogoDines><ChannelMenu><MenuCustomization>");
		
		if(menuCustomization.getCustomizationGroups()!=null){
			Enumeration<CustomizationGroupVo> custGroups = menuCustomization.getCustomizationGroups().elements();
			while(custGroups.hasMoreElements()){
				CustomizationGroupVo custGroup = custGroups.nextElement();
				xml.append("<CustomizationGroup>");
				xml.append("<CustomizationGroupId>"+custGroup.getCustomizationGroupId()+"</CustomizationGroupId>");
				ArrayList<CustomizationGroupLineVo> custLines = custGroup.getCustomizationLines();
				// Each group's lines are nested in list order. The line, option and size-choice
				// lists in these loops must be non-null, because the loops run outside the try.
				for(int idx=0;idx<custLines.size();idx++){
					CustomizationGroupLineVo custGrpLine = custLines.get(idx);
					xml.append("<CustomizationLine>");
					
					xml.append("<CustomizationId>"+custGrpLine.getCustomizationId()+"</CustomizationId>");
					xml.append("<SortOrder>"+custGrpLine.getSortOrder()+"</SortOrder>");
					xml.append("<isMandatory>"+custGrpLine.isMandatory()+"</isMandatory>");
					
					xml.append("</CustomizationLine>");
				}
				xml.append("</CustomizationGroup>");		
			}
		}
		
		if(menuCustomization.getCustomization()!=null){
			Enumeration<CustomizationVo> cust = menuCustomization.getCustomization().elements();
			while(cust.hasMoreElements()){
				CustomizationVo custVo = cust.nextElement();
				xml.append("<Customization>");
				
				xml.append("<CustomizationId>"+custVo.getCustomizationId()+"</CustomizationId>");
				xml.append("<CustomizationName>"+Utils.encodeXmlString(custVo.getCustomizationName())+"</CustomizationName>");
				xml.append("<AnswerTypeId>"+custVo.getAnswerTypeId()+"</AnswerTypeId>");
				xml.append("<isMultipliedBySize>"+custVo.isMulipliedBySize()+"</isMultipliedBySize>");
				
				ArrayList<CustomizationOptionVo> custOptions = custVo.getCustomizationOptions();
				
				for(int idx=0;idx<custOptions.size();idx++){
					CustomizationOptionVo custOpt = custOptions.get(idx);
					xml.append("<CustomizationOption>");
					
					xml.append("<OptionId>"+custOpt.getOptionId()+"</OptionId>");
					xml.append("<OptionText>"+Utils.encodeXmlString(custOpt.getOptionText())+"</OptionText>");
					xml.append("<Price>"+custOpt.getPrice()+"</Price>");
					xml.append("<SortOrder>"+custOpt.getSortOrder()+"</SortOrder>");
					xml.append("</CustomizationOption>");
				}
				
				xml.append("</Customization>");			
			}
		}
		
		if(menuCustomization.getCustomizationSizeGroup()!=null){
			Enumeration<CustomizationSizeGroupVo> custSizeGroups = menuCustomization.getCustomizationSizeGroup().elements();
			while(custSizeGroups.hasMoreElements()){
				CustomizationSizeGroupVo custSizeGroup = custSizeGroups.nextElement();
				xml.append("<CustomizationSizeGroup>");
				
				xml.append("<CustomizationSizeGroupId>"+custSizeGroup.getCustomizationSizeGroupId()+"</CustomizationSizeGroupId>");
				
				ArrayList<SizeChoiceVo> sizeChoices = custSizeGroup.getSizeChoices();
				for(int idx=0;idx<sizeChoices.size();idx++){
					SizeChoiceVo sizeChoice = sizeChoices.get(idx);
					xml.append("<SizeChoice>");

					xml.append("<SizeId>"+sizeChoice.getSizeId()+"</SizeId>");
					xml.append("<SizeName>"+Utils.encodeXmlString(sizeChoice.getSizeName())+"</SizeName>");
					xml.append("<SizePrice>"+sizeChoice.getSizePrice()+"</SizePrice>");
					xml.append("<SizeMultiplier>"+sizeChoice.getSizeMultiplier()+"</SizeMultiplier>");
				
					xml.append("</SizeChoice>");
				}
				xml.append("</CustomizationSizeGroup>");		
			}
		}
		
		xml.append("</MenuCustomization></ChannelMenu></PogoDines>");
		
		String data = xml.toString();
		
		
		try{
			File lo_FileConn;
			GZIPOutputStream w_file;
			byte[] receivedData;
			
			lo_FileConn= new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode + "/" + pogoDinesChannelMenuCustomizationFileName);
			
			//Replace any existing file
			if(lo_FileConn.exists())
				lo_FileConn.delete();
			

			lo_FileConn.createNewFile();
			w_file  = new GZIPOutputStream(new FileOutputStream(lo_FileConn));
			
			//we convert string to byte array
			receivedData = data.getBytes();
			
			//finally we write data in the stream
			w_file.write (receivedData, 0, receivedData.length);
			w_file.flush();
			w_file.close();

		} catch(Exception ex){
			return false;
		} 
		
			
		return true;
	}
	
	
	/**
	 * Returns a new MenuCustomizationVo filled by PogoMessageParser.parseMenuCustomizations.
	 * Returns null when the file is missing or any exception occurs, and an IOException also
	 * deletes the file.
	 */
	public MenuCustomizationVo getMenuCustomization(String channelCode){
		channelCode = channelCode.toLowerCase();
		File lo_FileConn=null;
		GZIPInputStream r_file;
        
        try{

            lo_FileConn = new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder()+ channelCode + "/" +pogoDinesChannelMenuCustomizationFileName);
            if(!lo_FileConn.exists()){
                    return null;
            } 
            r_file  = new GZIPInputStream(new FileInputStream(lo_FileConn));
            KXmlParser parser=new KXmlParser();
            PogoMessageParser messageParser=new PogoMessageParser();
            parser.setInput(new InputStreamReader(r_file));
            
            MenuCustomizationVo menuCust = new MenuCustomizationVo();
            
            //Advance up to three events unless the document has ended
            if(parser.getEventType()!=XmlPullParser.END_DOCUMENT)
            	parser.next();
            // next() does not skip whitespace, so this relies on saveMenuCustomizations writing no
            // text between tags. From START_DOCUMENT, the three calls land on <PogoDines>,
            // <ChannelMenu> and <MenuCustomization>, where parseMenuCustomizations starts.
            if(parser.getEventType()!=XmlPullParser.END_DOCUMENT)
            	parser.next();
            if(parser.getEventType()!=XmlPullParser.END_DOCUMENT)
            	parser.next();
            
            messageParser.parseMenuCustomizations(parser, menuCust);
            
            r_file.close();
    
            return menuCust;
    } catch(IOException ex){		
		try{
			if(lo_FileConn!=null)
				lo_FileConn.delete();
		} catch (Exception ef){
			
		}
		
		return null;
	} catch(Exception ex){
		return null;
	}
		
	
	}
	
	//Try to delete any file and then the folder itself
	public boolean deleteChannel(String channelCode, String storageLocation){
		// The folder is used only if its canonical path lies strictly below storageLocation. An
		// empty code gives storageLocation + "/", which resolves to the storage folder itself and
		// fails the check. A code such as "../x" fails too. The code is not lower-cased here,
		// unlike in the save methods.
		File lo_FileConn;
		boolean ret=false;
		try {
			lo_FileConn = new File(storageLocation + channelCode + "/");
			if(!isInsideFolder(new File(storageLocation), lo_FileConn)){
				return ret;
			}
			if(lo_FileConn.exists()){
				// list() returns null when the path is a regular file, and the resulting
				// NullPointerException is caught below, returning false. Only direct entries are
				// deleted. File.delete on a non-empty subfolder returns false, and that result is
				// ignored.
				String[] files = lo_FileConn.list();
				for(int idx=0;idx<files.length;idx++){
					try{
						String fl = files[idx];
						File file = new File(storageLocation + channelCode + "/" + fl);
						try {
							file.delete();
						} catch (Exception ex){
						}
					}catch(Exception ex){
						
					} 
				}
			} else {
				return ret;
			}
		} catch (Exception ex){
			return ret;
		}
		
		try{
			// The method returns true whenever the folder existed and passed the check, even if
			// some delete calls returned false.
			lo_FileConn.delete();
		} catch (Exception ex){
			
		}
		
		
		return true;
	}
	
	public boolean deleteChannel(String channelCode){	
		return deleteChannel(channelCode, config.getAppSharedData().getUserPreferences().getChannelStorageFolder());
	}


	// Save channel data
	public void saveChannel(MediaChannelVo channel){
		File lo_FileConn;
		FileOutputStream fileOutStream;
		GZIPOutputStream w_file;
		byte[] receivedData;

		// Lower-cases the code on the caller's MediaChannelVo itself, so the stored channelCode
		// tag, the folder name and later lookups all use the same case. deleteAllChannels relies
		// on the tag matching the folder.
		channel.setChannelCode(channel.getChannelCode().toLowerCase());

		if(!checkChannelStorageFolder(channel.getChannelCode())){
			throw new RuntimeException("Cannot create folder for channel: "+channel.getChannelCode()+"-"+channel.getChannelName());
		}
		
		StringBuffer xml=new StringBuffer();
		
		xml.append("<PogoDines><channelInfo>");
		
		xml.append("<channelCode>"+channel.getChannelCode()+"</channelCode>");
		xml.append("<channelName>"+Utils.encodeXmlString(channel.getChannelName())+"</channelName>");
		xml.append("<channelText>"+Utils.encodeXmlString(channel.getChannelText())+"</channelText>");
		xml.append("<channelVersion>"+channel.getChannelVersion()+"</channelVersion>");
		xml.append("<channelUserName>"+Utils.encodeXmlString(channel.getChannelUserName())+"</channelUserName>");
		xml.append("<channelPassword>"+Utils.encodeXmlString(channel.getChannelPassword())+"</channelPassword>");
		xml.append("<locationCount>"+channel.getLocationCount()+"</locationCount>");
		xml.append("<AboutURL>"+Utils.encodeXmlString(channel.getAboutUsURL())+"</AboutURL>");
		xml.append("<ignoreChannelUpdates>"+channel.isIgnoreChannelUpdates()+"</ignoreChannelUpdates>");
		
		xml.append("</channelInfo>");
		
		// Each media file becomes a <channelFile> sibling after </channelInfo>, with children in
		// the fixed order url, fileName, creationTimeStamp. getChannel reads them by position, not
		// by tag name. File names are lower-cased to match saveChannelMediaFile.
		Vector mediaFiles = channel.getMediaFiles();
		for(int idx=0;idx<mediaFiles.size();idx++){
			MediaFileVo mediaFile = (MediaFileVo)mediaFiles.elementAt(idx);
			
			String url = Utils.encodeXmlString(mediaFile.getUrl());

			
			xml.append("<channelFile>");
				xml.append("<url>"+url+"</url>");
				xml.append("<fileName>"+Utils.encodeXmlString(mediaFile.getFileName().toLowerCase())+"</fileName>");
				xml.append("<creationTimeStamp>"+mediaFile.getCreationTimeStamp()+"</creationTimeStamp>");
			xml.append("</channelFile>");
		}
		
		xml.append("</PogoDines>");
		
		String data = xml.toString();
			
		// Unlike the other channel saves, a write failure here is swallowed and not reported to
		// the caller.
		try{
			lo_FileConn = new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder()+ channel.getChannelCode() + "/" + pogoDinesChannelFileName);

			//Replace any existing file
			if(lo_FileConn.exists())
				lo_FileConn.delete();		

			lo_FileConn.createNewFile();
			fileOutStream = new FileOutputStream(lo_FileConn);
			w_file  = new GZIPOutputStream(fileOutStream);

			//we convert string to byte array
			receivedData = data.getBytes();

			//finally we write data in the stream
			w_file.write (receivedData, 0, receivedData.length);
			w_file.flush();
			w_file.close();
			fileOutStream.close();

		} catch(Exception ex){
		} 
			
	}

	/**
	 * Reads channelInfo.xml from the given storage root: first the <channelInfo> fields by tag
	 * name, then each following <channelFile>. Returns null when the file is missing, the root
	 * elements differ, or anything throws. An IOException also deletes the file.
	 */
	public MediaChannelVo getChannel(String channelCode, String storageLocation){

		MediaChannelVo channel = new MediaChannelVo();
		channelCode = channelCode.toLowerCase();

		File lo_FileConn=null;
		FileInputStream fileInStream;
		String tagName,tagValue;
		GZIPInputStream r_file;

		//Create a new XML Parsers
		KXmlParser parser;
		PogoMessageParser messageParser;

		try{

			lo_FileConn = new File(storageLocation + channelCode +  "/" + pogoDinesChannelFileName); 
			if(!lo_FileConn.exists()){
				return null;
			} 

			fileInStream    = new FileInputStream(lo_FileConn);
			r_file  = new GZIPInputStream(fileInStream);

			parser=new KXmlParser();			
			messageParser=new PogoMessageParser();
			parser.setInput(new InputStreamReader(r_file));

			parser.nextTag();
			parser.nextTag(); //Goes to the first element in the xml /PogoDines/channelInfo

			if(messageParser.setTagPosition(parser, "channelInfo", "PogoDines")){
				parser.nextTag();				
				while(!parser.getName().equals("channelInfo")){//We arrived at the end of the file
					tagName = parser.getName();
					tagValue = parser.nextText();

					if(tagName!=null){
						if(tagName.equals("channelCode"))
							channel.setChannelCode(tagValue);
						if(tagName.equals("channelName"))
							channel.setChannelName(tagValue);
						if(tagName.equals("channelText"))
							channel.setChannelText(tagValue);
						if(tagName.equals("channelVersion"))
							channel.setChannelVersion(tagValue);
						if(tagName.equals("channelUserName"))
							channel.setChannelUserName(tagValue);
						if(tagName.equals("channelPassword"))
							channel.setChannelPassword(tagValue);
						if(tagName.equals("AboutURL"))
							channel.setAboutUsURL(tagValue);
						if(tagName.equals("ignoreChannelUpdates"))
							channel.setIgnoreChannelUpdates(tagValue.equalsIgnoreCase("true"));
						// An empty locationCount is skipped, so the VO keeps its default instead
						// of failing parseInt. A non-numeric value still throws and makes the
						// whole read return null.
						if(tagName.equals("locationCount") && tagValue!=null && !tagValue.equals(""))
							channel.setLocationCount(Integer.parseInt(tagValue));
					}

					parser.nextTag();					
				}

				//Now read the files for the channel
				parser.nextTag(); //This move to the first element in the xml /PogoDines/channelFile
				// Trace for one entry: nextTag to <url> and nextText, nextTag to <fileName> and
				// nextText, nextTag to <creationTimeStamp> and nextText. Then one nextTag reaches
				// </channelFile> and another reaches the next <channelFile> or </PogoDines>, which
				// ends the loop. Changing the child order in saveChannel breaks this.
				while(parser.getName().equals("channelFile")){
					MediaFileVo mediaFile = new MediaFileVo();
					parser.nextTag();
					String url = parser.nextText();
					mediaFile.setUrl(url);
					parser.nextTag();
					mediaFile.setFileName(parser.nextText());
					parser.nextTag();
					mediaFile.setCreationTimeStamp(parser.nextText());
					parser.nextTag();
					parser.nextTag();
					channel.addMediaFile(mediaFile);
				}

			} else {
				return null;
			}

			r_file.close();
			fileInStream.close();

			return channel;

		} catch(IOException ex){
			try{
				if(lo_FileConn!=null)
					lo_FileConn.delete();
			} catch (Exception ef){

			}

			return null;
		} catch(Exception ex){
			return null;
		}

	}

	/**
	 * Reads from the storage folder held in shared preferences.
	 */
	public MediaChannelVo getChannel(String channelCode){	
		return getChannel(channelCode, config.getAppSharedData().getUserPreferences().getChannelStorageFolder());
	}
	
	/**
	 * Writes each PaymentMethod with its FieldInfo children in list order. Required is written as
	 * 1 or 0, unlike the true/false text used for the other booleans in this class. Throws when
	 * the folder cannot be prepared and returns false when the write fails.
	 */
	public boolean saveChannelPaymentOptions(String channelCode, ArrayList<PaymentMethod> paymentMethods){
		channelCode = channelCode.toLowerCase();
		
		if(!checkChannelStorageFolder(channelCode)){
			throw new RuntimeException("Cannot create folder for channel "+channelCode);
		}
		
		StringBuffer xml=new StringBuffer();
		
		xml.append("<PogoDines><PaymentMethods>");
		
		for(int idx=0;idx<paymentMethods.size();idx++){
			PaymentMethod payMethod = paymentMethods.get(idx);
			xml.append("<PaymentMethod>");
			
			xml.append("<PaymentMethodID>"+payMethod.getPaymentMethodId()+"</PaymentMethodID>");
			xml.append("<Description>"+Utils.encodeXmlString(payMethod.getDescription())+"</Description>");
			
			for(int idx2=0;idx2<payMethod.getPaymentInfoFields().size();idx2++){
				PaymentFieldInfo fieldInfo = payMethod.getPaymentInfoFields().get(idx2);
				xml.append("<FieldInfo>");
				
				xml.append("<ID>"+fieldInfo.getId()+"</ID>");
				xml.append("<Type>"+fieldInfo.getType()+"</Type>");
				xml.append("<Label>"+Utils.encodeXmlString(fieldInfo.getLabel())+"</Label>");
				xml.append("<Required>"+(fieldInfo.isRequired() ? 1:0)+"</Required>");
				xml.append("<MaxSize>"+fieldInfo.getMaxSize()+"</MaxSize>");
				xml.append("<MinSize>"+fieldInfo.getMinSize()+"</MinSize>");
				
				xml.append("</FieldInfo>");
			}
				xml.append("</PaymentMethod>");
		}
				
		xml.append("</PaymentMethods></PogoDines>");
		
		String data = xml.toString();
			
		try{
			File lo_FileConn;
			FileOutputStream fileOutStream;
			GZIPOutputStream w_file;
			byte[] receivedData;
			
			lo_FileConn = new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode + "/" + pogoDinesChannelPaymentMethodsFileName);
			
			//Replace any existing file
			if(lo_FileConn.exists())
				lo_FileConn.delete();		

			lo_FileConn.createNewFile(); 
			fileOutStream = new FileOutputStream(lo_FileConn);
			w_file  = new GZIPOutputStream(fileOutStream);
			
			//we convert string to byte array
			receivedData = data.getBytes();
			
			//finally we write data in the stream
			w_file.write (receivedData, 0, receivedData.length);
			w_file.flush();
			w_file.close();
			fileOutStream.close();

	
		} catch(Exception ex){
			return false;
		}
				
		return true;
	}
	
	/**
	 * Fills a new list through PogoMessageParser.parsePaymentMethods and returns it. Returns null
	 * only when the file is missing or an exception occurs, and an IOException also deletes the
	 * file.
	 */
	public ArrayList<PaymentMethod> getChannelPaymentOptions(String channelCode){
		channelCode = channelCode.toLowerCase();

		File lo_FileConn=null;
		GZIPInputStream r_file;
		
		try{
				lo_FileConn = new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder()+ channelCode + "/" +pogoDinesChannelPaymentMethodsFileName);
				if(!lo_FileConn.exists()){
					return null;
				} 
				FileInputStream fileInStream    = new FileInputStream(lo_FileConn);
				r_file  = new GZIPInputStream(fileInStream);

				KXmlParser parser=new KXmlParser();
				PogoMessageParser messageParser=new PogoMessageParser();
				parser.setInput(new InputStreamReader(r_file));
				
				ArrayList<PaymentMethod> ret = new ArrayList<PaymentMethod>();
			
				messageParser.parsePaymentMethods(parser, ret);
				
				r_file.close();
				fileInStream.close();
				
				return ret;
		} catch(IOException ex){
			try{
				if(lo_FileConn!=null)
					lo_FileConn.delete();
			} catch (Exception ef){
				
			}
			
			return null;
		} catch(Exception ex){
			return null;
		}   
		
	}
	/**
	 * Reads only the <channelInfo> fields and stops before the <channelFile> entries, so no media
	 * file entries are built. AboutURL and ignoreChannelUpdates are read but not stored, so the
	 * returned VO keeps their defaults. Null is returned in the same cases as getChannel.
	 */
	public MediaChannelVo getBasicChannel(String channelCode, String storageLocation){
		
		MediaChannelVo channel = new MediaChannelVo();
		channelCode = channelCode.toLowerCase();
		
		File lo_FileConn=null;
		FileInputStream fileInStream;
		String tagName,tagValue;
		GZIPInputStream r_file;
		
		//Create a new XML Parsers
		KXmlParser parser;
		PogoMessageParser messageParser;
		
		try{
			
			lo_FileConn = new File(storageLocation + channelCode +  "/" + pogoDinesChannelFileName); 
			if(!lo_FileConn.exists()){
				return null;
			} 

			fileInStream    = new FileInputStream(lo_FileConn);
			r_file  = new GZIPInputStream(fileInStream);

			parser=new KXmlParser();			
			messageParser=new PogoMessageParser();
			parser.setInput(new InputStreamReader(r_file));

			parser.nextTag();
			parser.nextTag(); //Goes to the first element in the xml /PogoDines/channelInfo
			if(messageParser.setTagPosition(parser, "channelInfo", "PogoDines")){
				parser.nextTag();				
				while(!parser.getName().equals("channelInfo")){//We arrived at the end of the file or to the object delimiter
					tagName = parser.getName();
					tagValue = parser.nextText();

					if(tagName!=null){
						if(tagName.equals("channelCode"))
							channel.setChannelCode(tagValue);
						if(tagName.equals("channelName"))
							channel.setChannelName(tagValue);
						if(tagName.equals("channelText"))
							channel.setChannelText(tagValue);
						if(tagName.equals("channelVersion"))
							channel.setChannelVersion(tagValue);
						if(tagName.equals("channelUserName"))
							channel.setChannelUserName(tagValue);
						if(tagName.equals("channelPassword"))
							channel.setChannelPassword(tagValue);
						if(tagName.equals("locationCount") && tagValue!=null && !tagValue.equals(""))
							channel.setLocationCount(Integer.parseInt(tagValue));
					}
					
					 parser.nextTag();					
				}
				
			}else {
				return null;
			}

			r_file.close();
			fileInStream.close();
			
			return channel;
		
		} catch(IOException ex){
			try{
				if(lo_FileConn!=null)
					lo_FileConn.delete();
			} catch (Exception ef){
				
			}
			return null;
		} catch(Exception ex){
			return null;
		}        
		
	}
	
	/**
	 * Treats each subfolder of storageLocation as a candidate channel and keeps only those whose
	 * channelInfo.xml loads through getBasicChannel. Folders without a readable file are left out
	 * silently. Never returns null: a missing folder gives an empty Vector, and an error returns
	 * what was collected so far.
	 */
	public Vector getAllInstalledChannels(String storageLocation){
		Vector ret= new Vector();
		File lo_FileConn; 
		try {
			lo_FileConn = new File(storageLocation);
		} catch (Exception ex){
			return ret;
		}
		 
		try {
			if(lo_FileConn.exists()){
				String[] dirList= lo_FileConn.list();
				for (int idx=0; idx<dirList.length;idx++){
					String dirName=dirList[idx];
					// Example: an entry "pizza" that is a directory becomes channel code "pizza".
					// Replacing '/' with spaces and trimming removes a trailing slash.
					// getBasicChannel lower-cases the name, so a folder named with capitals is
					// looked up under its lower-case spelling.
					if (dirName.endsWith("/") || new File(lo_FileConn, dirName).isDirectory()) { 
						dirName=dirName.replace('/',' ').trim(); 
						MediaChannelVo mediaChannel=getInstance().getBasicChannel(dirName, storageLocation);
			             if (mediaChannel!=null)
			               ret.addElement(mediaChannel);
					}	
				}
			}
			return ret;
		} catch (Exception ex){
			return ret;
		}
	}
	
	public Vector getAllInstalledChannels(){
		return getAllInstalledChannels(config.getAppSharedData().getUserPreferences().getChannelStorageFolder());	
	}
	
	/**
	 * Writes the raw bytes of fileDataStream, without gzip, as the lower-cased file name inside
	 * the channel folder, replacing any existing file. It also closes the caller's stream. Returns
	 * false rather than throwing when the folder cannot be prepared, when the name resolves
	 * outside the folder (for example "../a.png"), or when any write step fails.
	 */
	public boolean saveChannelMediaFile(String channelCode, MediaFileVo fileInfo, ByteArrayOutputStream fileDataStream){
		FileOutputStream fOut;
		File lo_FileConn;
		byte[] recData;
		channelCode = channelCode.toLowerCase();
		
		if(!checkChannelStorageFolder(channelCode)){
			return false;
		}
		 
		try { 
			 lo_FileConn= new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode + "/" + fileInfo.getFileName().toLowerCase());
			 if(!isInsideFolder(new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode + "/"), lo_FileConn)){
				 return false;
			 }
			 if(lo_FileConn.exists()){ 
				 lo_FileConn.delete();
				 lo_FileConn = new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode + "/" + fileInfo.getFileName().toLowerCase());
		 	}
			 
			 lo_FileConn.createNewFile();
			 fOut = new FileOutputStream(lo_FileConn);
			 recData = fileDataStream.toByteArray();
			 fOut.write(recData);
			 fOut.flush();
			 fOut.close();
	         fileDataStream.close();
			return true;
		} catch (Exception ex){
			 return false;
		 }
	}
	
	/**
	 * Deletes only channels that getAllInstalledChannels can load, each by the code read from its
	 * channelInfo.xml. saveChannel writes that code equal to the lower-case folder name, which is
	 * what makes the two match.
	 */
	public void deleteAllChannels(String storageLocation){
		MediaChannelVo mediaChannel;
		Vector channels=getInstance().getAllInstalledChannels(storageLocation);
		for (int idx=0; idx<channels.size(); idx++){
			mediaChannel=(MediaChannelVo)(channels.elementAt(idx));
			getInstance().deleteChannel(mediaChannel.getChannelCode(),storageLocation);
		}
	}
	
	public void deleteAllChannels(){
		deleteAllChannels(config.getAppSharedData().getUserPreferences().getChannelStorageFolder());
	}

	/**
	 * Removes the compressed preferences file at its fixed path, ignoring errors. After that,
	 * getUserPreferences returns null.
	 */
	public void deleteUserPreferences(){
		try{
			File lo_FileConn  = new File(pogoDinesFolder + pogoDinesPrefFileName);
			if(lo_FileConn.exists())
				lo_FileConn.delete();
		} catch (Exception ex){
			
		}
	}
	
	/**
	 * mkdir creates only the last path element, so the parent must already exist. Returns true
	 * when the path exists afterwards, and false when it still does not or an exception occurs.
	 */
	public boolean checkStorageFolder(String folderName){ 
		boolean result = false;
		File lo_FileConn;
		try{
			lo_FileConn = new File(folderName);
			if(!lo_FileConn.exists()){ 
				lo_FileConn.mkdir();
				lo_FileConn = new File(folderName);
				if(!lo_FileConn.exists()){
					return false; //Cannot obtain storage permissions or folder cannot be created 
				}
			}
			
			result = true;
		} catch(Exception ex){
			
		} 
		return result;
	} 


	/**
	 * Prepares storageFolder + lower-case code + "/". The path must lie strictly below the storage
	 * folder. The storage folder is created first if missing, then the channel folder. Any
	 * exception, including an IOException from the canonical path check, gives false. Most save
	 * methods turn false into a RuntimeException, but saveChannelMediaFile returns false.
	 */
	public boolean checkChannelStorageFolder(String channelCode){
		channelCode = channelCode.toLowerCase();

		boolean result = false;

		File lo_FileConn;
		try{
			lo_FileConn = new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode + "/");
			if(!isInsideFolder(new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder()), lo_FileConn)){
				return false;
			}
			if(!lo_FileConn.exists()){ 
				if(!checkStorageFolder(config.getAppSharedData().getUserPreferences().getChannelStorageFolder())){
					return false; //Cannot obtain storage permissions or folder cannot be created
				}

				lo_FileConn.mkdir();
			}

			result = true;

		} catch(Exception ex){

		}

		return result;
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * test. A separator is appended to the base, so a sibling such as "/data/mobidinesX" does not
	 * match "/data/mobidines". The folder itself, whose canonical path has no trailing separator,
	 * does not count as inside. Throws IOException when a path cannot be resolved, and every
	 * caller catches it.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String base = folder.getCanonicalPath();
		if(!base.endsWith(File.separator))
			base = base + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * Same steps and results as checkStorageFolder for the given folder.
	 */
	public boolean checkFolderPermissions(String folderName){
		boolean result = false;
		
		File lo_FileConn;
		try{
			lo_FileConn = new File(folderName);
			if(!lo_FileConn.exists()){ 
				lo_FileConn.mkdir();
				lo_FileConn = new File(folderName);
				if(!lo_FileConn.exists()){
					return false; //Cannot obtain storage permissions or folder cannot be created
				}
			}
			
			result = true;
			
		} catch(Exception ex){
			
		} 
		
		return result;
	} 
	
	/**
	 * Returns false only when the available size reported by MemoryStatus is below
	 * minimumDiskSpace. It checks external memory when MemoryStatus reports it available, and
	 * internal memory otherwise. Any exception returns true, so a failed check does not block the
	 * caller.
	 */
	public boolean hasMininumDiskSpace(){
		boolean result=true;
		try {
			if(MemoryStatus.externalMemoryAvailable()){
				if(MemoryStatus.getAvailableExternalMemorySize() < minimumDiskSpace){
					return false;
				}
			}else if(MemoryStatus.getAvailableInternalMemorySize() < minimumDiskSpace){
				return false;
			}
		} catch (Exception ex){
			return result;
		}
		return result;
	}
	
	/**
	 * Both results end with "/", so channel codes can be appended directly. The result is the
	 * external storage root plus "/mobidines/", or pogoDinesFolder under the app data directory
	 * when external memory is not available.
	 */
	public String getPrefferedChannelStorageFolder(){
		if(MemoryStatus.externalMemoryAvailable()){
			return android.os.Environment.getExternalStorageDirectory().toString()+"/"+pogoDinesMainFolder+"/";
		} else {
			return pogoDinesFolder;
		}
	} 
	
}
