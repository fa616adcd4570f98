/*
 * Data for one customization. It holds server fields (id, name, answer type, whether option prices
 * scale with size, and the options) plus two flags that the order screens set while the user
 * picks.
 */
package com.lannezo.mobidines.components.vo;

import java.util.ArrayList;

/**
 * A customization (modification) with its options. The answer type decides how the options are
 * shown (see SelectModsActivity).
 */
public class CustomizationVo {

	private int customizationId;
	private String customizationName;
	private int answerTypeId;
	/**
	 * Read by CustomizationOptionVo.calculatePriceWithCustomizationSize to decide whether an
	 * option price is multiplied by the item's size multiplier.
	 */
	private boolean mulipliedBySize;
	/**
	 * Options stay in the order added. The list is created once and filled through its getter.
	 */
	private ArrayList<CustomizationOptionVo> customizationOptions = new ArrayList<CustomizationOptionVo>();

	// Screen state
	private boolean selected = false;
	/**
	 * Starts false on every new object and only changes through setMandatory.
	 */
	private boolean mandatory = false;

	public int getCustomizationId() {
		return customizationId;
	}

	public void setCustomizationId(int customizationId) {
		this.customizationId = customizationId;
	}

	public String getCustomizationName() {
		return customizationName;
	}

	public void setCustomizationName(String customizationName) {
		this.customizationName = customizationName;
	}

	public int getAnswerTypeId() {
		return answerTypeId;
	}

	public void setAnswerTypeId(int answerTypeId) {
		this.answerTypeId = answerTypeId;
	}

	public boolean isMulipliedBySize() {
		return mulipliedBySize;
	}

	public void setMulipliedBySize(boolean mulipliedBySize) {
		this.mulipliedBySize = mulipliedBySize;
	}

	public ArrayList<CustomizationOptionVo> getCustomizationOptions() {
		return customizationOptions;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
}
