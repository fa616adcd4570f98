/*
 * Holds one payment field as parsePaymentMethods reads it from a FieldInfo element, plus the value
 * the user entered, which buildSendOrderMessage sends back under the same id.
 */
package com.lannezo.mobidines.components.vo.base;

/**
 * One input field of a payment method: its rules and the value the user typed.
 */
public class PaymentFieldInfo {

	/**
	 * This id pairs the user's value with the server's field in the order's Payment block.
	 */
	private int id;
	private int type;
	private String label;
	private boolean required;
	/**
	 * Both sizes come through toInt, so a missing MaxSize or MinSize reads as 0. This class
	 * enforces neither limit.
	 */
	private int maxSize;
	private int minSize;
	/**
	 * Stays null until set.
	 */
	private String userValue;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getMinSize() {
		return minSize;
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	public String getUserValue() {
		return userValue;
	}

	public void setUserValue(String userValue) {
		this.userValue = userValue;
	}
}
