/*
 * A data holder for an app update notice: whether the update is required, the text to show, and
 * the download URL.
 */
package com.lannezo.mobidines.components.vo.base;

/**
 * The AppUpdate block of a server response. Mandatory is "1" or "0".
 */
public class AppUpdateVo {

	/**
	 * Kept as text, so test it with "1".equals(...). Boolean.parseBoolean("1") would give false.
	 */
	private String mandatory;
	private String description;
	private String downloadUrl;

	public String getMandatory() {
		return mandatory;
	}

	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
