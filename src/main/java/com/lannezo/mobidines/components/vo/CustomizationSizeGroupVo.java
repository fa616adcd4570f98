/*
 * A data holder that pairs a size group id with its SizeChoiceVo entries. A MenuItemVo refers to
 * it through customizationSizeGroupId.
 */
package com.lannezo.mobidines.components.vo;

import java.util.ArrayList;

/**
 * The sizes an item can be ordered in.
 */
public class CustomizationSizeGroupVo {

	private int customizationSizeGroupId;
	/**
	 * There is no setter. Callers fill the list through getSizeChoices, which returns it live.
	 */
	private ArrayList<SizeChoiceVo> sizeChoices = new ArrayList<SizeChoiceVo>();

	public int getCustomizationSizeGroupId() {
		return customizationSizeGroupId;
	}

	public void setCustomizationSizeGroupId(int customizationSizeGroupId) {
		this.customizationSizeGroupId = customizationSizeGroupId;
	}

	public ArrayList<SizeChoiceVo> getSizeChoices() {
		return sizeChoices;
	}
}
