/*
 * Server data for one menu item plus the user's current choices on it: quantity, selected flag,
 * size, chosen options per customization and a computed price. Prices arrive as strings and are
 * parsed to BigDecimal on demand. getPriceWithCustomizations falls back to the base price until a
 * computed price is stored. cloneForOrder snapshots the item for the order list, so later edits to
 * the shared item do not change what was ordered.
 */
package com.lannezo.mobidines.components.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * A menu item. The same object is shared by the category list and the items map; the order holds
 * copies made by cloneForOrder().
 */
public class MenuItemVo implements Cloneable {

	private int menuItemId;
	private String itemName;
	private String itemDescription;
	private int sortOrder;
	/**
	 * A decimal string that getBasePriceAsBigDecimal parses on each call.
	 */
	private String basePrice;
	private boolean customizationMandatory;
	/**
	 * Key into MenuCustomizationVo.getCustomizationGroups().
	 */
	private int customizationGroupId;
	/**
	 * Key into MenuCustomizationVo.getCustomizationSizeGroup().
	 */
	private int customizationSizeGroupId;

	// Selection state
	private int quantity = 0;
	private boolean selected = false;
	/**
	 * Null means no computed price yet, and the getter then returns the base price.
	 */
	private BigDecimal priceWithCustomizations = null;
	/**
	 * When set, CustomizationOptionVo scales size-dependent option prices by this size's
	 * multiplier.
	 */
	private SizeChoiceVo selectedSize = null;
	/**
	 * Created on first use by getSelectedCustomizations. Setting it to null makes the next get
	 * create a fresh empty table.
	 */
	private Hashtable<Integer, ArrayList<CustomizationOptionVo>> selectedCustomizations = null;

	public int getMenuItemId() {
		return menuItemId;
	}

	public void setMenuItemId(int menuItemId) {
		this.menuItemId = menuItemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemDescription() {
		return itemDescription;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(String basePrice) {
		this.basePrice = basePrice;
	}

	public BigDecimal getBasePriceAsBigDecimal() {
		// Builds a new BigDecimal on each call, so basePrice must be a decimal string.
		return new BigDecimal(basePrice);
	}

	public boolean isCustomizationMandatory() {
		return customizationMandatory;
	}

	public void setCustomizationMandatory(boolean customizationMandatory) {
		this.customizationMandatory = customizationMandatory;
	}

	public int getCustomizationGroupId() {
		return customizationGroupId;
	}

	public void setCustomizationGroupId(int customizationGroupId) {
		this.customizationGroupId = customizationGroupId;
	}

	public int getCustomizationSizeGroupId() {
		return customizationSizeGroupId;
	}

	public void setCustomizationSizeGroupId(int customizationSizeGroupId) {
		this.customizationSizeGroupId = customizationSizeGroupId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Until a price is set (or after it is reset to null) this is the base price.
	 */
	public BigDecimal getPriceWithCustomizations() {
		if (priceWithCustomizations == null)
			return getBasePriceAsBigDecimal();
		return priceWithCustomizations;
	}

	public void setPriceWithCustomizations(BigDecimal priceWithCustomizations) {
		this.priceWithCustomizations = priceWithCustomizations;
	}

	public SizeChoiceVo getSelectedSize() {
		return selectedSize;
	}

	public void setSelectedSize(SizeChoiceVo selectedSize) {
		this.selectedSize = selectedSize;
	}

	/**
	 * Options chosen per customization id; never null (made on demand).
	 */
	public Hashtable<Integer, ArrayList<CustomizationOptionVo>> getSelectedCustomizations() {
		if (selectedCustomizations == null)
			selectedCustomizations = new Hashtable<Integer, ArrayList<CustomizationOptionVo>>();
		return selectedCustomizations;
	}

	public void setSelectedCustomizations(Hashtable<Integer, ArrayList<CustomizationOptionVo>> selectedCustomizations) {
		this.selectedCustomizations = selectedCustomizations;
	}

	/**
	 * Copy for the order: same size and price, its own table and option lists, so clearing the
	 * shared item's selections leaves the ordered copy intact.
	 */
	public MenuItemVo cloneForOrder() {
		MenuItemVo copy;
		try {
			// super.clone copies every field shallowly, so size, quantity and flags carry over,
			// and SizeChoiceVo and option objects stay shared.
			copy = (MenuItemVo) super.clone();
		} catch (CloneNotSupportedException ex) {
			// The class implements Cloneable, so Object.clone does not throw here. The wrap only
			// spares callers a checked exception.
			throw new RuntimeException(ex);
		}
		// Stores the resolved price, so an item with no computed price gets its base price fixed
		// in the copy.
		copy.priceWithCustomizations = getPriceWithCustomizations();
		// A fresh table replaces the reference the shallow clone copied. Without it, both objects
		// would edit one table.
		copy.selectedCustomizations = new Hashtable<Integer, ArrayList<CustomizationOptionVo>>();
		for (Map.Entry<Integer, ArrayList<CustomizationOptionVo>> entry : getSelectedCustomizations().entrySet())
			copy.selectedCustomizations.put(entry.getKey(), new ArrayList<CustomizationOptionVo>(entry.getValue()));
		return copy;
	}
}
