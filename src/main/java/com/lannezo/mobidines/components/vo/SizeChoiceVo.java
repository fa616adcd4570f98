/*
 * Data for one size of an item. Price and multiplier are stored as decimal strings and parsed to
 * BigDecimal when needed. toString formats the name and price for display.
 */
package com.lannezo.mobidines.components.vo;

import java.math.BigDecimal;

import com.lannezo.mobidines.Utils;

/**
 * One size: its price replaces the item's base price, its multiplier scales option prices. The
 * size spinner shows it through toString().
 */
public class SizeChoiceVo {

	private int sizeId;
	private String sizeName;
	private String sizePrice;
	/**
	 * A decimal string such as "1.5". CustomizationOptionVo parses it with new BigDecimal and
	 * multiplies option prices by it.
	 */
	private String sizeMultiplier;

	public int getSizeId() {
		return sizeId;
	}

	public void setSizeId(int sizeId) {
		this.sizeId = sizeId;
	}

	public String getSizeName() {
		return sizeName;
	}

	public void setSizeName(String sizeName) {
		this.sizeName = sizeName;
	}

	public String getSizePrice() {
		return sizePrice;
	}

	public void setSizePrice(String sizePrice) {
		this.sizePrice = sizePrice;
	}

	public BigDecimal getSizePriceAsReal() {
		// Builds a new BigDecimal on each call, so sizePrice must be a decimal string.
		return new BigDecimal(sizePrice);
	}

	public String getSizeMultiplier() {
		return sizeMultiplier;
	}

	public void setSizeMultiplier(String sizeMultiplier) {
		this.sizeMultiplier = sizeMultiplier;
	}

	@Override
	public String toString() {
		// Example: name "Large" with price "7.5" shows as "Large - $7.50".
		return sizeName + " - $" + Utils.round(getSizePriceAsReal());
	}
}
