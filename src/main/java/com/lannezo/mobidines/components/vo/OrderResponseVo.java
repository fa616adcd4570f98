/*
 * A data holder for an order confirmation: the order id as a string, the expected wait in whole
 * minutes, and a confirmation message.
 */
package com.lannezo.mobidines.components.vo;

/**
 * The server's answer to menuOrder.
 */
public class OrderResponseVo {

	private String orderId;
	/**
	 * Stays 0 when never set, since it is a primitive int.
	 */
	private int expectedWaitInMinutes;
	private String customConfirmationMessage;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getExpectedWaitInMinutes() {
		return expectedWaitInMinutes;
	}

	public void setExpectedWaitInMinutes(int expectedWaitInMinutes) {
		this.expectedWaitInMinutes = expectedWaitInMinutes;
	}

	public String getCustomConfirmationMessage() {
		return customConfirmationMessage;
	}

	public void setCustomConfirmationMessage(String customConfirmationMessage) {
		this.customConfirmationMessage = customConfirmationMessage;
	}
}
