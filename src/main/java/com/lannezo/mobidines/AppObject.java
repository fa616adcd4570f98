/*
 * Holds the app-wide state that screens share: login credentials, user preferences, the selected
 * channel and store, payment methods, menu categories and items, map position and zoom, and the
 * current order. Each member is a plain field with a getter and setter, except that
 * getCurrentOrder creates an OrderVo on first use. Setters keep the reference they are given and
 * getters return it as is, so a caller that changes a returned list or map changes this shared
 * state too. Nothing here is synchronized.
 */
package com.lannezo.mobidines;

import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.OrderVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.vo.base.UserPreferencesVo;

import java.util.ArrayList;
import java.util.TreeMap;

public final class AppObject {
	private String userName = "mobidines";
	private String password = "YOUR_PASSWORD";
	private UserPreferencesVo userPreferences;
	private MediaChannelVo selectedChannel;
	/**
	 * Starts at -1 and changes only through setOrderSessionStart; nothing in this class reads or
	 * compares it.
	 */
	private long orderSessionStart = -1;
	/**
	 * Null until setPaymentMethods runs, so getPaymentMethods can return null.
	 */
	private ArrayList<PaymentMethod> paymentMethods = null;
	
	private StoreLocationVo selectedStore = null;
	
	//for selecting menu items
	private TreeMap<Integer, CategoryVo> channelCategories;
	private MenuCustomizationVo menuCustomization;
	/**
	 * False unless a caller sets it; only the setter changes it.
	 */
	private boolean defaultChannelMenuOverrided = false;
	
	/**
	 * A TreeMap iterates in ascending Integer key order, as does channelCategories; this map stays
	 * null until setMenuItems is called.
	 */
	private TreeMap<Integer, MenuItemVo> menuItems = null;

	private OrderVo currentOrder = null;
	
	/**
	 * Latitude and longitude start at 0.0 and the zoom level at 14 until they are set.
	 */
	private double latitude;
	private double longitude;
	private int zoomlevel = 14;
	
	private String mapAPIKey;
	
	public double getLatitude() {
		return latitude;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public int getZoomlevel() {
		return zoomlevel;
	}
	
	public void setZoomlevel(int zoomlevel) {
		this.zoomlevel = zoomlevel;
	}
	
	public String getMapAPIKey() {
		return mapAPIKey;
	}
	
	public void setMapAPIKey(String mapAPIKey) {
		this.mapAPIKey = mapAPIKey;
	}
	
	public UserPreferencesVo getUserPreferences() {
		return userPreferences;
	}
	
	public void setUserPreferences(UserPreferencesVo userPreferences) {
		this.userPreferences = userPreferences;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}	
	
	public MediaChannelVo getSelectedChannel() {
		return selectedChannel;
	}
	
	public void setSelectedChannel(MediaChannelVo selectedChannel) {
		this.selectedChannel = selectedChannel;
	}	

	public long getOrderSessionStart() {
		return orderSessionStart;
	}

	public void setOrderSessionStart(long orderSessionStart) {
		this.orderSessionStart = orderSessionStart;
	}

	public ArrayList<PaymentMethod> getPaymentMethods() {
		return paymentMethods;
	}

	public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}

	public StoreLocationVo getSelectedStore() {
		return selectedStore;
	}

	public void setSelectedStore(StoreLocationVo selectedStore) {
		this.selectedStore = selectedStore;
	}

	public TreeMap<Integer, CategoryVo> getChannelCategories() {
		return channelCategories;
	}

	public void setChannelCategories(TreeMap<Integer, CategoryVo> channelCategories) {
		this.channelCategories = channelCategories;
	}

	public MenuCustomizationVo getMenuCustomization() {
		return menuCustomization;
	}

	public void setMenuCustomization(MenuCustomizationVo menuCustomization) {
		this.menuCustomization = menuCustomization;
	}

	public boolean isDefaultChannelMenuOverrided() {
		return defaultChannelMenuOverrided;
	}

	public void setDefaultChannelMenuOverrided(boolean defaultChannelMenuOverrided) {
		this.defaultChannelMenuOverrided = defaultChannelMenuOverrided;
	}

	public TreeMap<Integer, MenuItemVo> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(TreeMap<Integer, MenuItemVo> menuItems) {
		this.menuItems = menuItems;
	}

	/**
	 * Never returns null: the first call, or the first call after setCurrentOrder(null), makes a
	 * new OrderVo and keeps it, so later calls share that same object.
	 */
	public OrderVo getCurrentOrder() {
		if(currentOrder == null){
			currentOrder = new OrderVo();
		}
		return currentOrder;
	}

	public void setCurrentOrder(OrderVo currentOrder) {
		this.currentOrder = currentOrder;
	}
	
}
