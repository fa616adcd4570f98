/*
 * Holds one channel's texts, login pair, location count, about-us link, update flag and an ordered
 * list of media files. parseMediaFileMessage fills it from a channelInfo element and the
 * channelFile elements that follow it.
 */
package com.lannezo.mobidines.components.vo.base;

import java.util.Vector;

/**
 * A restaurant channel and its media files. Strings start as "" because saveChannel writes them
 * without null checks.
 */
public class MediaChannelVo {

	private String channelCode = "";
	private String channelName = "";
	private String channelText = "";
	private String channelVersion = "";
	private String channelUserName = "";
	private String channelPassword = "";
	/**
	 * Filled through toInt, so a missing locationCount element reads as 0.
	 */
	private int locationCount = 0;
	private String aboutUsURL = "";
	/**
	 * Filled through toBool, so only "true" in any case or "1" sets it.
	 */
	private boolean ignoreChannelUpdates = false;
	/**
	 * getMediaFiles returns this Vector itself, not a copy. Adding or removing through the
	 * returned list changes this object. addMediaFile appends, so files keep the order the server
	 * sent them in.
	 */
	private Vector<MediaFileVo> mediaFiles = new Vector<MediaFileVo>();

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		// The setters store whatever they get, including null, which undoes the "" defaults that
		// saveChannel relies on. The parser always passes a string, "" for a missing element.
		this.channelCode = channelCode;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelText() {
		return channelText;
	}

	public void setChannelText(String channelText) {
		this.channelText = channelText;
	}

	public String getChannelVersion() {
		return channelVersion;
	}

	public void setChannelVersion(String channelVersion) {
		this.channelVersion = channelVersion;
	}

	public String getChannelUserName() {
		return channelUserName;
	}

	public void setChannelUserName(String channelUserName) {
		this.channelUserName = channelUserName;
	}

	public String getChannelPassword() {
		return channelPassword;
	}

	public void setChannelPassword(String channelPassword) {
		this.channelPassword = channelPassword;
	}

	public int getLocationCount() {
		return locationCount;
	}

	public void setLocationCount(int locationCount) {
		this.locationCount = locationCount;
	}

	public String getAboutUsURL() {
		return aboutUsURL;
	}

	public void setAboutUsURL(String aboutUsURL) {
		this.aboutUsURL = aboutUsURL;
	}

	public boolean isIgnoreChannelUpdates() {
		return ignoreChannelUpdates;
	}

	public void setIgnoreChannelUpdates(boolean ignoreChannelUpdates) {
		this.ignoreChannelUpdates = ignoreChannelUpdates;
	}

	public Vector<MediaFileVo> getMediaFiles() {
		return mediaFiles;
	}

	public void addMediaFile(MediaFileVo mediaFile) {
		mediaFiles.addElement(mediaFile);
	}
}
