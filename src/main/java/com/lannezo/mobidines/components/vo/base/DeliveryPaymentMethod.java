/*
 * A serializable pair: one delivery method id and the payment method ids allowed for that method.
 */
package com.lannezo.mobidines.components.vo.base;

import java.io.Serializable;

/**
 * The payment method ids a store accepts for one delivery method (1 pickup, 2 delivery).
 * Serializable because it is part of the stored favorite location.
 */
public class DeliveryPaymentMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	private int deliveryMethodId;
	/**
	 * Starts as an empty array, not null. The getter returns the array itself, so writes into it
	 * change this object.
	 */
	private String[] deliveryPaymentMethodIds = new String[0];

	public int getDeliveryMethodId() {
		return deliveryMethodId;
	}

	public void setDeliveryMethodId(int deliveryMethodId) {
		this.deliveryMethodId = deliveryMethodId;
	}

	public String[] getDeliveryPaymentMethodIds() {
		return deliveryPaymentMethodIds;
	}

	public void setDeliveryPaymentMethodIds(String[] deliveryPaymentMethodIds) {
		this.deliveryPaymentMethodIds = deliveryPaymentMethodIds;
	}
}
