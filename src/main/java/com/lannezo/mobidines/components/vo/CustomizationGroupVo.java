/*
 * A data holder for a group id and its lines, kept in the order they are added. The list is
 * created once and filled through its getter.
 */
package com.lannezo.mobidines.components.vo;

import java.util.ArrayList;

/**
 * A set of customizations offered for items or categories that name its id.
 */
public class CustomizationGroupVo {

	private int customizationGroupId;
	/**
	 * There is no setter. getCustomizationLines returns this live list, so callers add lines to it
	 * directly.
	 */
	private ArrayList<CustomizationGroupLineVo> customizationLines = new ArrayList<CustomizationGroupLineVo>();

	public int getCustomizationGroupId() {
		return customizationGroupId;
	}

	public void setCustomizationGroupId(int customizationGroupId) {
		this.customizationGroupId = customizationGroupId;
	}

	public ArrayList<CustomizationGroupLineVo> getCustomizationLines() {
		return customizationLines;
	}
}
