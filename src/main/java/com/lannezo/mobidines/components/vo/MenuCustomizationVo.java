/*
 * Lookup tables for a menu's customization data: groups, customizations and size groups. Each
 * Hashtable is keyed by Integer id so that items and categories can resolve the ids they hold.
 */
package com.lannezo.mobidines.components.vo;

import java.util.Hashtable;

/**
 * All customization data of a menu, each table keyed by its element's id.
 */
public class MenuCustomizationVo {

	/**
	 * Each Hashtable method is synchronized, and Hashtable rejects null keys and null values.
	 */
	private Hashtable<Integer, CustomizationGroupVo> customizationGroups = new Hashtable<Integer, CustomizationGroupVo>();
	private Hashtable<Integer, CustomizationVo> customization = new Hashtable<Integer, CustomizationVo>();
	private Hashtable<Integer, CustomizationSizeGroupVo> customizationSizeGroup = new Hashtable<Integer, CustomizationSizeGroupVo>();

	public Hashtable<Integer, CustomizationGroupVo> getCustomizationGroups() {
		return customizationGroups;
	}

	public Hashtable<Integer, CustomizationVo> getCustomization() {
		return customization;
	}

	public Hashtable<Integer, CustomizationSizeGroupVo> getCustomizationSizeGroup() {
		return customizationSizeGroup;
	}
}
