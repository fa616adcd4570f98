/*
 * A plain data holder for one menu category: id, name, sort order, up-sell message and priority,
 * image name, a customization group link with its mandatory flag, and the list of its menu items.
 */
package com.lannezo.mobidines.components.vo;

import java.util.ArrayList;

/**
 * A menu category with its items.
 */
public class CategoryVo {

	private int categoryId;
	private String categoryName;
	private int sortOrder;
	private String upSellMessage;
	private int upSellPriority;
	private String imageFileName;
	/**
	 * Id of a CustomizationGroupVo, looked up in MenuCustomizationVo.getCustomizationGroups()
	 * under this key.
	 */
	private int customizationGroupId;
	/**
	 * Kept as set by the caller. This class does not read it.
	 */
	private boolean costomizationMandatory;
	/**
	 * Created empty once and never replaced, since there is no setter. Callers fill it through
	 * getMenuItems.
	 */
	private ArrayList<MenuItemVo> menuItems = new ArrayList<MenuItemVo>();

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getUpSellMessage() {
		return upSellMessage;
	}

	public void setUpSellMessage(String upSellMessage) {
		this.upSellMessage = upSellMessage;
	}

	public int getUpSellPriority() {
		return upSellPriority;
	}

	public void setUpSellPriority(int upSellPriority) {
		this.upSellPriority = upSellPriority;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public int getCustomizationGroupId() {
		return customizationGroupId;
	}

	public void setCustomizationGroupId(int customizationGroupId) {
		this.customizationGroupId = customizationGroupId;
	}

	public boolean isCostomizationMandatory() {
		return costomizationMandatory;
	}

	public void setCostomizationMandatory(boolean costomizationMandatory) {
		this.costomizationMandatory = costomizationMandatory;
	}

	/**
	 * Returns the list itself, not a copy, so adding or removing through it changes this category.
	 */
	public ArrayList<MenuItemVo> getMenuItems() {
		return menuItems;
	}
}
