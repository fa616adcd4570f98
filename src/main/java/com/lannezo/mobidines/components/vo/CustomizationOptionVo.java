/*
 * Data for one option of a customization: id, text, a price kept as a decimal string, and a sort
 * order. It also holds screen state: the user's answer text and a size-adjusted price.
 * calculatePriceWithCustomizationSize fills that price from the owning CustomizationVo and the
 * MenuItemVo.
 */
package com.lannezo.mobidines.components.vo;

import java.math.BigDecimal;

import com.lannezo.mobidines.Utils;

/**
 * One option of a customization.
 */
public class CustomizationOptionVo {

	private int optionId;
	private String optionText;
	private String price;
	private int sortOrder;
	/**
	 * Starts empty rather than null, so it can be shown or compared without a null check.
	 */
	private String answerText = "";
	/**
	 * Null until calculatePriceWithCustomizationSize runs for this option.
	 */
	private BigDecimal priceWithCustomizationSize = null;

	public int getOptionId() {
		return optionId;
	}

	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	public String getOptionText() {
		return optionText;
	}

	public void setOptionText(String optionText) {
		this.optionText = optionText;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public BigDecimal getPriceAsBigDecimal() {
		// A new BigDecimal is parsed on each call, so price must hold a decimal string such as
		// "1.50".
		return new BigDecimal(price);
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public BigDecimal getPriceWithCustomizationSize() {
		return priceWithCustomizationSize;
	}

	public void setPriceWithCustomizationSize(BigDecimal priceWithCustomizationSize) {
		this.priceWithCustomizationSize = priceWithCustomizationSize;
	}

	/**
	 * Stores the price times the item's size multiplier, in whole cents (as shown), when the
	 * customization is multiplied by size and the item has a size selected; otherwise the plain price.
	 */
	public void calculatePriceWithCustomizationSize(CustomizationVo customization, MenuItemVo item) {
		// Example: price "0.75" with multiplier "1.5" gives 1.125, which rounds half up to 1.13.
		// With no size selected, the value keeps the string's own scale, so 0.75 stays 0.75.
		if (customization.isMulipliedBySize() && item.getSelectedSize() != null)
			priceWithCustomizationSize = Utils.round(getPriceAsBigDecimal().multiply(new BigDecimal(item.getSelectedSize().getSizeMultiplier())));
		else
			priceWithCustomizationSize = getPriceAsBigDecimal();
	}
}
