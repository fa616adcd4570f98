/*
 * Plain holder for the user's contact details, chosen channel and its storage folder, delivery
 * address, terms and activation flags, a record id, a serial number, a saved zip code and a GPS
 * choice. It has no logic beyond getters and setters, so any checking of these values happens in
 * the code that fills, saves or sends it.
 */
package com.lannezo.mobidines.components.vo.base;

/**
 * The user's stored preferences. Strings start as "" so a new object can be saved and read back.
 */
public class UserPreferencesVo {

	private String name = "";
	private String phoneNumber = "";
	private String emailAddress = "";
	private String selectedChannel = "";
	private String channelStorageFolder = "";
	private String deliveryAddress = "";
	/**
	 * Both flags start false, so a newly created object counts as terms not accepted and not
	 * activated until set otherwise.
	 */
	private boolean acceptedTerms = false;
	private boolean activated = false;
	/**
	 * Starts at 0 for a new object.
	 */
	private int lastRecordID = 0;
	private String serialNum = "";
	private String savedZipCode = "";
	/**
	 * Starts false, so a new object does not use GPS for search until set.
	 */
	private boolean useGpsForSearch = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Every setter stores what it gets, including null, which undoes the "" default that lets
		// a new object be saved and read back. If these strings are passed to
		// buildActivationMessage, they must be XML-encoded first, because that method writes its
		// values as given.
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getSelectedChannel() {
		return selectedChannel;
	}

	public void setSelectedChannel(String selectedChannel) {
		this.selectedChannel = selectedChannel;
	}

	public String getChannelStorageFolder() {
		return channelStorageFolder;
	}

	public void setChannelStorageFolder(String channelStorageFolder) {
		this.channelStorageFolder = channelStorageFolder;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public boolean isAcceptedTerms() {
		return acceptedTerms;
	}

	public void setAcceptedTerms(boolean acceptedTerms) {
		this.acceptedTerms = acceptedTerms;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public int getLastRecordID() {
		return lastRecordID;
	}

	public void setLastRecordID(int lastRecordID) {
		this.lastRecordID = lastRecordID;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public String getSavedZipCode() {
		return savedZipCode;
	}

	public void setSavedZipCode(String savedZipCode) {
		this.savedZipCode = savedZipCode;
	}

	public boolean isUseGpsForSearch() {
		return useGpsForSearch;
	}

	public void setUseGpsForSearch(boolean useGpsForSearch) {
		this.useGpsForSearch = useGpsForSearch;
	}
}
