/*
 * One store record: address parts, phone, hours, message, open and my-store flags, menu id, map
 * coordinates, allowed ordering methods, and tax rate and delivery charge as decimal strings. It
 * also holds the payment ids allowed for each method. The ...AsReal getters parse their string on
 * every call. Every field must stay serializable, including the Vector of DeliveryPaymentMethod,
 * or serializing the store fails.
 */
package com.lannezo.mobidines.components.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

import com.lannezo.mobidines.components.vo.base.DeliveryPaymentMethod;

/**
 * A restaurant store from formSearch. Serializable: DBManager stores the favorite with Java
 * serialization and the map puts the store in an intent.
 */
public class StoreLocationVo implements Serializable {

	/**
	 * Changing this value makes copies serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * The address parts have setters only and are read back only through getFullAddress.
	 */
	private String address;
	private String city;
	private String state;
	private String zipCode;
	private String phoneNumber;
	private String openHours;
	private String message;
	private boolean open;
	private boolean myStore;
	private String menuId;
	private String customRestaurantMarker;
	/**
	 * Coordinates are kept as text, and this class never parses them.
	 */
	private String latitude;
	private String longitude;
	// 0 none, 1 pickup, 2 delivery, 3 both
	private int allowDvry;
	/**
	 * A decimal string parsed by getTaxRateAsReal.
	 */
	private String taxRate;
	/**
	 * A decimal string parsed by getDeliveryExtraChargeAsReal.
	 */
	private String deliveryExtraCharge;
	/**
	 * Created empty. getDeliveryPaymentMethods returns this live Vector, so callers add entries to
	 * it directly.
	 */
	private Vector<DeliveryPaymentMethod> deliveryPaymentMethods = new Vector<DeliveryPaymentMethod>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * "address, city, state zipCode".
	 */
	public String getFullAddress() {
		// Example: parts "A", "B", "C" and "D" give "A, B, C D". A part that was never set appears
		// as the text "null".
		return address + ", " + city + ", " + state + " " + zipCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getOpenHours() {
		return openHours;
	}

	public void setOpenHours(String openHours) {
		this.openHours = openHours;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isMyStore() {
		return myStore;
	}

	public void setMyStore(boolean myStore) {
		this.myStore = myStore;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getCustomRestaurantMarker() {
		return customRestaurantMarker;
	}

	public void setCustomRestaurantMarker(String customRestaurantMarker) {
		this.customRestaurantMarker = customRestaurantMarker;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getAllowDvry() {
		return allowDvry;
	}

	public void setAllowDvry(int allowDvry) {
		this.allowDvry = allowDvry;
	}

	public void setTaxRate(String taxRate) {
		this.taxRate = taxRate;
	}

	public BigDecimal getTaxRateAsReal() {
		// Builds a new BigDecimal on each call, so taxRate must be a decimal string.
		return new BigDecimal(taxRate);
	}

	public void setDeliveryExtraCharge(String deliveryExtraCharge) {
		this.deliveryExtraCharge = deliveryExtraCharge;
	}

	public BigDecimal getDeliveryExtraChargeAsReal() {
		return new BigDecimal(deliveryExtraCharge);
	}

	public Vector<DeliveryPaymentMethod> getDeliveryPaymentMethods() {
		return deliveryPaymentMethods;
	}
}
