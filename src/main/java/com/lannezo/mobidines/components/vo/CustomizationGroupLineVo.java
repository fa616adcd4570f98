/*
 * A data holder that gives one customization id its position and required flag within a
 * CustomizationGroupVo.
 */
package com.lannezo.mobidines.components.vo;

/**
 * One customization of a group, with its order and whether it must be chosen.
 */
public class CustomizationGroupLineVo {

	/**
	 * Key into MenuCustomizationVo.getCustomization() for the full CustomizationVo with its
	 * options.
	 */
	private int customizationId;
	private int sortOrder;
	private boolean mandatory;

	public int getCustomizationId() {
		return customizationId;
	}

	public void setCustomizationId(int customizationId) {
		this.customizationId = customizationId;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
}
