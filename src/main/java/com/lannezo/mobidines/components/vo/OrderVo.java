/*
 * The mutable state of the current order. It holds the ordered item copies, totals before and
 * after tax, delivery method, address, comments and payment method. It also holds the category,
 * item, size and customization the order screens have selected. Totals are stored rather than
 * computed here, so whatever changes the items must set them again.
 */
package com.lannezo.mobidines.components.vo;

import java.math.BigDecimal;
import java.util.ArrayList;

import com.lannezo.mobidines.components.vo.base.PaymentMethod;

/**
 * The order being built, plus what the order screens hand to each other (selected category,
 * item, size and customization).
 */
public class OrderVo {

	/**
	 * Created once. getItems returns this live list, so callers add items to it directly.
	 */
	private ArrayList<MenuItemVo> items = new ArrayList<MenuItemVo>();
	/**
	 * Both totals start at zero with scale 0 and are replaced through the setters.
	 */
	private BigDecimal totalOrder = new BigDecimal(0);
	private BigDecimal totalOrderWithTaxes = new BigDecimal(0);
	// 0 none chosen yet, 1 pickup, 2 delivery
	private String deliveryMethod = "0";
	/**
	 * Empty rather than null by default, so it can be shown or sent without a null check.
	 */
	private String deliveryAddress = "";
	private String comments = "";
	/**
	 * Null until a payment method is chosen.
	 */
	private PaymentMethod paymentMethod = null;

	/**
	 * The screen handoff fields below are all null until the matching choice is made.
	 */
	private CategoryVo selectedCategory = null;
	private MenuItemVo selectedItem = null;
	private SizeChoiceVo selectedSize = null;
	private CustomizationVo selectedCustomization = null;

	public ArrayList<MenuItemVo> getItems() {
		return items;
	}

	public BigDecimal getTotalOrder() {
		return totalOrder;
	}

	public void setTotalOrder(BigDecimal totalOrder) {
		this.totalOrder = totalOrder;
	}

	public BigDecimal getTotalOrderWithTaxes() {
		return totalOrderWithTaxes;
	}

	public void setTotalOrderWithTaxes(BigDecimal totalOrderWithTaxes) {
		this.totalOrderWithTaxes = totalOrderWithTaxes;
	}

	public String getDeliveryMethod() {
		return deliveryMethod;
	}

	public void setDeliveryMethod(String deliveryMethod) {
		this.deliveryMethod = deliveryMethod;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public CategoryVo getSelectedCategory() {
		return selectedCategory;
	}

	public void setSelectedCategory(CategoryVo selectedCategory) {
		this.selectedCategory = selectedCategory;
	}

	public MenuItemVo getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(MenuItemVo selectedItem) {
		this.selectedItem = selectedItem;
	}

	public void setSelectedSize(SizeChoiceVo selectedSize) {
		this.selectedSize = selectedSize;
	}

	public CustomizationVo getSelectedCustomization() {
		return selectedCustomization;
	}

	public void setSelectedCustomization(CustomizationVo selectedCustomization) {
		this.selectedCustomization = selectedCustomization;
	}
}
