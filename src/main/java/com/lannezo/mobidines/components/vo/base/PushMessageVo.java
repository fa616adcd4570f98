/*
 * Holds three strings that parsePushMessage copies from the PushMessage element. Each is "" when
 * its child element is missing.
 */
package com.lannezo.mobidines.components.vo.base;

/**
 * The PushMessage block of a server response: SHOW_USER_MESSAGE or UPDATE_MEDIA_CHANNEL.
 */
public class PushMessageVo {

	private String messageType;
	private String userMessageText;
	/**
	 * Kept as raw text rather than turned into a boolean, so callers compare the string
	 * themselves.
	 */
	private String mandatory;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getUserMessageText() {
		return userMessageText;
	}

	public void setUserMessageText(String userMessageText) {
		this.userMessageText = userMessageText;
	}

	public String getMandatory() {
		return mandatory;
	}

	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}
}
