/*
 * Groups a method id, its description and its ordered fields. parsePaymentMethods fills it, and
 * buildSendOrderMessage writes the id and each field's user value.
 */
package com.lannezo.mobidines.components.vo.base;

import java.util.ArrayList;

/**
 * A payment method of the channel with the fields the user fills in. The payment spinner shows
 * it through toString().
 */
public class PaymentMethod {

	private int paymentMethodId;
	private String description;
	/**
	 * Returned without a copy, and the parser adds fields through it, so field order follows the
	 * server's FieldInfo order.
	 */
	private ArrayList<PaymentFieldInfo> paymentInfoFields = new ArrayList<PaymentFieldInfo>();

	public int getPaymentMethodId() {
		return paymentMethodId;
	}

	public void setPaymentMethodId(int paymentMethodId) {
		this.paymentMethodId = paymentMethodId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<PaymentFieldInfo> getPaymentInfoFields() {
		return paymentInfoFields;
	}

	@Override
	public String toString() {
		// A null description makes toString return null.
		return description;
	}
}
