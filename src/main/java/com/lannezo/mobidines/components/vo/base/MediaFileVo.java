/*
 * Holds the url, name and creation time stamp of one channel file as plain strings, and turns the
 * stamp into a Calendar on request.
 */
package com.lannezo.mobidines.components.vo.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One file of a channel (image etc.). The creation time stamp is "MM/dd/yyyy HH:mm:ss".
 */
public class MediaFileVo {

	private String url;
	private String fileName;
	/**
	 * Kept as text and parsed again on every call to getCreationTimeStampAsCalendar.
	 */
	private String creationTimeStamp;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getCreationTimeStamp() {
		return creationTimeStamp;
	}

	public void setCreationTimeStamp(String creationTimeStamp) {
		this.creationTimeStamp = creationTimeStamp;
	}

	/**
	 * An unreadable time stamp gives the epoch, so any readable one counts as later.
	 */
	public Calendar getCreationTimeStampAsCalendar() {
		Calendar cal = Calendar.getInstance();
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
			// rolls over into the next year instead of failing.
			cal.setTime(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(creationTimeStamp));
		} catch (Exception ex) {
			// Catching Exception covers both a ParseException and a null stamp.
			cal.setTimeInMillis(0);
		}
		return cal;
	}
}
