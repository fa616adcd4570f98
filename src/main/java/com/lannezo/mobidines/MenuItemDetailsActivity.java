/*
 * Shows one menu item from the shared app data and lets the user pick a size and customizations,
 * then adds it to the current order. onCreate looks up the item by the id passed in the intent and
 * resets its size and price. Each size selection clears earlier selections, rebuilds the
 * customization rows through populateMods and sets the price from the size. Tapping a row opens
 * SelectModsActivity, and onActivityResult either keeps or rolls back the resulting price. The
 * item, its selections and the order are shared objects, so cleanCustomizations runs on size
 * change and on destroy to return them to their starting state.
 */
package com.lannezo.mobidines;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannezo.mobidines.components.ui.TransparentPanel;
import com.lannezo.mobidines.components.vo.CustomizationGroupLineVo;
import com.lannezo.mobidines.components.vo.CustomizationGroupVo;
import com.lannezo.mobidines.components.vo.CustomizationOptionVo;
import com.lannezo.mobidines.components.vo.CustomizationSizeGroupVo;
import com.lannezo.mobidines.components.vo.CustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.SizeChoiceVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.kudu.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;

public class MenuItemDetailsActivity extends BaseActivity {

	/**
	 * Request code for SelectModsActivity, matched in onActivityResult.
	 */
	private static final int MOD_SCREEN = 99;
	
	/* Sizes objects. */
	private ArrayAdapter<SizeChoiceVo> sizesAdapter = null;
	private Spinner sizeSpinner = null;
	private SizeChoiceVo selectedSize = null;

	/* Menu Item selected by the user. */
	private MenuItemVo selectedItem = null;
	
	/* 0 - No customization
	 * 1 - Customization available
	 * 2 - Customization mandatory
	 */
	private int customizationFlag = -1;
	
	/* Customizations for the active size. */
	private ArrayList<CustomizationVo> customizationsOnScreen = null;
	
	/* Menu item initial price. */
	private BigDecimal initialOrderValue = null;
	
	/* Menu item price with customization. */
	private BigDecimal initialPriceWithCustomization = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.menu_item_detail_activity); 
		setTitle("Item Details");
		
		ViewGroup layout = (ViewGroup) this.findViewById(R.id.menu_item_detail_activity_main_layout);
         
        BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
        layout.setBackgroundDrawable(bd);
        
		customizationsOnScreen = new ArrayList<CustomizationVo>();

		// The key matches the extra that MenuItemsListActivity puts, and the id indexes the shared
		// menu item map.
		Integer menuItemid = (Integer)getIntent().getExtras().get("SELECTED_MENU_ITEM_ID");
		selectedItem = getAppSharedData().getMenuItems().get(menuItemid);
		// Captured before the base price is applied below; cleanCustomizations puts this value
		// back on the shared item.
		initialOrderValue = selectedItem.getPriceWithCustomizations();
		
		TextView menuItemName = (TextView)findViewById(R.id.menu_item_detail_ativity_item_name);
		menuItemName.setText(selectedItem.getItemName());
		
		TextView menuItemDescription = (TextView)findViewById(R.id.menu_item_detail_ativity_item_description);
		menuItemDescription.setText(selectedItem.getItemDescription());
		
		Button addItem = (Button)findViewById(R.id.menu_item_detail_ativity_additem_buttom);
		addItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				addToOrderAction();
			}
		});
		
		/* handling sizes. */
		sizeSpinner = (Spinner) findViewById(R.id.menu_item_detail_ativity_price_spinner);
		// The item object is shared and reused between visits, so any earlier size and customized
		// price are cleared first.
		selectedItem.setSelectedSize(null);
		selectedItem.setPriceWithCustomizations(selectedItem.getBasePriceAsBigDecimal());
		if (selectedItem.getCustomizationSizeGroupId()>0 &&
			getAppSharedData().getMenuCustomization() != null &&
			getAppSharedData().getMenuCustomization().getCustomizationSizeGroup() != null)
		{
			Object custSizeGroupObj = getAppSharedData().getMenuCustomization().getCustomizationSizeGroup().get(new Integer(selectedItem.getCustomizationSizeGroupId()));
			if (custSizeGroupObj !=null)
			{
				CustomizationSizeGroupVo custSizeGroup = (CustomizationSizeGroupVo)custSizeGroupObj;
				// The first size choice is preselected; an empty list leaves selectedSize null.
				if (custSizeGroup.getSizeChoices().size()>0)
					selectedSize=custSizeGroup.getSizeChoices().get(0);
				sizeSpinner.setPrompt("Select the size");
				sizesAdapter = new ArrayAdapter<SizeChoiceVo>(this, android.R.layout.simple_spinner_item, custSizeGroup.getSizeChoices());
				sizesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    sizeSpinner.setAdapter(sizesAdapter);
			    sizesAdapter.notifyDataSetChanged();
			    // Opens the size dropdown at once so the user picks a size before anything else.
			    sizeSpinner.performClick();
			}
		}
		else 
		{
			LinearLayout sizePanel = (LinearLayout)findViewById(R.id.menu_item_detail_ativity_price_size_panel);
			sizePanel.setVisibility(LinearLayout.GONE);
		}
		
		// A Spinner with an adapter also reports its initial position, so the first size's price
		// is applied without user action.
		sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent,View view, int position,long id) {
				// Selections belong to the previous size, so the option lists are emptied first,
				// then populateMods rebuilds rows that show none selected.
				cleanCustomizations();
				populateMods();
				selectedSize=sizesAdapter.getItem(position);
				selectedItem.setSelectedSize(selectedSize);
				selectedItem.setPriceWithCustomizations(selectedSize.getSizePriceAsReal());
				// Baseline that onActivityResult restores when the mods screen returns without
				// applying selections.
				initialPriceWithCustomization = selectedItem.getPriceWithCustomizations();
				TextView txtPrice = (TextView)findViewById(R.id.menu_item_detail_ativity_item_price);
				txtPrice.setText("Price: $"+ Utils.round(selectedItem.getPriceWithCustomizations()));
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Builds the customization rows for the first display, including items that have no sizes.
		populateMods();
		TextView menuItemPrice = (TextView)findViewById(R.id.menu_item_detail_ativity_item_price);
		menuItemPrice.setText("Price: $"+ Utils.round(selectedItem.getPriceWithCustomizations()));
		
		/* If the selected store is closed, then hide order buttom. */
		StoreLocationVo storeLocation = getAppSharedData().getSelectedStore();
        if (storeLocation!=null)
        {
	        if (storeLocation.isOpen()==false)
	        {
				TransparentPanel panel = (TransparentPanel)findViewById(R.id.menu_item_detail_activity_bottom_panel);
				panel.setVisibility(LinearLayout.GONE);
	        }
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns 0 when the shared customization data is incomplete or neither the item nor its
	 * category has a group id, 2 when customization is mandatory, otherwise 1.
	 */
	private int defineCustomizationsFlags()
	{
		int retVal = 0;
		if (getAppSharedData().getMenuCustomization() != null &&
			getAppSharedData().getMenuCustomization().getCustomizationGroups()!= null &&
			getAppSharedData().getMenuCustomization().getCustomization()!= null) 
		{
			boolean custMandatory=false;
			boolean hasCustomization = false;
			// The item's own group wins over the category's; for example, item group 0 with
			// category group 5 marked mandatory gives 2.
			if (selectedItem.getCustomizationGroupId()>0)
			{
				hasCustomization=true;
				if (selectedItem.isCustomizationMandatory())
					custMandatory = true;
			}
			else 
			{
				if (getAppSharedData().getCurrentOrder().getSelectedCategory().getCustomizationGroupId()>0)
				{
					hasCustomization=true;
					if (getAppSharedData().getCurrentOrder().getSelectedCategory().isCostomizationMandatory())
						custMandatory = true;
				}
			}
			
			if (!hasCustomization)
				retVal=0;
			else if (hasCustomization && !custMandatory)
				retVal = 1;
			else if (hasCustomization && custMandatory)
				retVal = 2;
		}
		
		return retVal;
	}
	
	/**
	 * Load the mods list for the selected item.
	 */
	public void populateMods()
	{
		//Customization buttons.
		LinearLayout modsPanel = (LinearLayout)findViewById(R.id.menu_item_detail_ativity_price_mods_panel);
		// Recomputed on every rebuild because the selected category or item may differ between
		// calls.
		customizationFlag = defineCustomizationsFlags();
		// Both the list and the panel are emptied so that repeated calls do not duplicate rows or
		// checks.
		customizationsOnScreen.clear();
		modsPanel.removeAllViews();
		
		//Hide this section if there is no customization available or the store is closed or it doesn't allow delivery. 
		if (getAppSharedData().getSelectedStore().isOpen()==false || getAppSharedData().getSelectedStore().getAllowDvry() <= 0) 
		{
			// Rows stay hidden when the store is closed or getAllowDvry is zero or less, which
			// also leaves customizationsOnScreen empty.
			modsPanel.setVisibility(LinearLayout.GONE);
		}
		else 
		{
			// Make sure that we will not cause any exception for items without customization.
			if (customizationFlag == 0 )
				modsPanel.setVisibility(LinearLayout.GONE);
			else 
			{
				// Use the item's customization group, falling back to the category's one.
				int customizationGroupId=0;
				if (selectedItem.getCustomizationGroupId()>0)
					customizationGroupId=selectedItem.getCustomizationGroupId();
				else if (getAppSharedData().getCurrentOrder().getSelectedCategory().getCustomizationGroupId()>0)
					customizationGroupId=getAppSharedData().getCurrentOrder().getSelectedCategory().getCustomizationGroupId();
				
				// Getting the customization bundle that will be displayed on the screen.
				Object custGroupObj = getAppSharedData().getMenuCustomization().getCustomizationGroups().get(new Integer(customizationGroupId));
				if (custGroupObj == null)
				{
					showAlert("There's not modifications available.");
				}
				else
				{
					CustomizationGroupVo custGroup = (CustomizationGroupVo)custGroupObj;
					ArrayList<CustomizationGroupLineVo> custGrpLines = custGroup.getCustomizationLines();	
					if (custGrpLines != null)	
					{
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						for (int idx = 0; idx < custGrpLines.size(); idx++)
						{
							CustomizationGroupLineVo custGrpLine = custGrpLines.get(idx);
							int customizationId = custGrpLine.getCustomizationId();
							Object customizationObj = getAppSharedData().getMenuCustomization().getCustomization().get(new Integer(customizationId));
							if (customizationObj == null)
							{
								showAlert("There's not modifications available.");
								// Building stops at the first missing customization; rows already
								// added stay on screen and in customizationsOnScreen.
								return;
							}
							CustomizationVo customization = (CustomizationVo)customizationObj;
							// The mandatory flag comes from the group line and is written onto the
							// shared customization, which addToOrderAction checks.
							customization.setMandatory(custGrpLine.isMandatory());
							// Only customizations listed here are validated in addToOrderAction
							// and reset in cleanCustomizations.
							customizationsOnScreen.add(customization);
									
							//adding panel to page and associate each button with customization obj.
							View vi=inflater.inflate(R.layout.mods_list_row, null);
						    TextView txt=(TextView)vi.findViewById(R.id.mods_list_row_mod_name);
						    TextView txtSelections = (TextView)vi.findViewById(R.id.mods_list_row_selected_mods);
						    txt.setText(customization.getCustomizationName());
						    ImageView modChecked = (ImageView)vi.findViewById(R.id.modchecked);
						    txtSelections.setText("(Click to choose)");
						    
						    // Only displaying the text for the options that has been selected by the user.
						    if (customization.isSelected())
						    {
						    	String selections = "";
						    	// Selections are keyed by customization id; for example, options
						    	// Cheese and Bacon give the text "Cheese, Bacon, " with the
						    	// trailing separator kept.
						    	ArrayList<CustomizationOptionVo> optList = selectedItem.getSelectedCustomizations().get(new Integer(customization.getCustomizationId()));
						    	for(CustomizationOptionVo cust:optList ){
						    		selections+=cust.getOptionText()+", ";
						    	}
						    	if (selections.length()>0) 
						    		txtSelections.setText(selections);
						    }
						    else 
						    {
						    	// The check icon is shown only for customizations that already
						    	// have a selection.
						    	modChecked.setVisibility(LinearLayout.GONE);
						    }
						    
						    // The tag carries this row's customization so the shared click
						    // listener knows which one was tapped.
						    vi.setTag(customization);
						    
						    vi.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View vi) {
									onModsClicked((CustomizationVo)vi.getTag());				
								}
							});
						    
							modsPanel.addView(vi);
						}
					}
				}
			}
		}
	}

	private void onModsClicked(CustomizationVo customization)
	{
		// The chosen customization reaches SelectModsActivity through the shared order, not
		// through the intent.
		getAppSharedData().getCurrentOrder().setSelectedCustomization(customization);
		Intent intent = new Intent(this, SelectModsActivity.class);
		startActivityForResult(intent, MOD_SCREEN);
	}
	
	/**
	 * Empties each selected option list in place, restores the price captured in onCreate, and
	 * clears the selected and mandatory flags and the per-size option prices of every
	 * customization on screen.
	 */
	private void cleanCustomizations() {
		// If some mod has been selected since the last interaction with the screen, then reset it. 
		if (selectedItem.getSelectedCustomizations()!= null)
		{
			java.util.Enumeration<ArrayList<CustomizationOptionVo>> customizations = selectedItem.getSelectedCustomizations().elements(); 
			while (customizations.hasMoreElements())
			{
				ArrayList<CustomizationOptionVo> optList = customizations.nextElement();
				optList.clear();
			}
		}
		selectedItem.setPriceWithCustomizations(initialOrderValue);
		// Clean our active data related to customizations.
		for (int idx=0; idx<customizationsOnScreen.size(); idx++)
		{
			CustomizationVo cust = customizationsOnScreen.get(idx);
			cust.setSelected(false);
			cust.setMandatory(false);
			for (int idx2=0; idx2<cust.getCustomizationOptions().size(); idx2++)
			{
				CustomizationOptionVo opt = cust.getCustomizationOptions().get(idx2); 
				opt.setPriceWithCustomizationSize(null);			
			}
		}
		customizationsOnScreen.clear();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		case MOD_SCREEN:
			// RESULT_CODE_MODS_SELECTED means the selections were applied: rebuild the rows to show
			// them and make the new price the baseline. Any other result puts back the price from
			// before the mods screen opened.
			if (resultCode==SelectModsActivity.RESULT_CODE_MODS_SELECTED){
				populateMods();
				// Example: a 5.00 item that becomes 6.50 after mods keeps 6.50 as the new
				// baseline, so a later cancelled visit returns to 6.50, not 5.00.
				initialPriceWithCustomization = selectedItem.getPriceWithCustomizations();
			}else{
				selectedItem.setPriceWithCustomizations(initialPriceWithCustomization);
			}
			// The label is refreshed in both outcomes because the price may have changed either
			// way.
			TextView txtPrice = (TextView)findViewById(R.id.menu_item_detail_ativity_item_price);
			txtPrice.setText("Price: $"+ Utils.round(selectedItem.getPriceWithCustomizations()));	
		default:
			break;
		}		
	}
	
	private void addToOrderAction(){
		// Validating that every mandatory mod has been selected. If not, then prevent from adding the item to the order.
		for (int idx=0; idx<customizationsOnScreen.size(); idx++)
		{
			CustomizationVo cust = customizationsOnScreen.get(idx);
			// A mandatory customization that has no selection blocks adding the item; when the
			// rows are hidden the list is empty and nothing is checked.
			if (!cust.isSelected() && cust.isMandatory())
			{
				showAlert("Warning:\nThe modification ("+cust.getCustomizationName()+") is mandatory!");
				return;
			}
		}
		
		// The shared item's quantity is what the list screen shows and uses to decide on its check
		// icon.
		selectedItem.setQuantity(selectedItem.getQuantity()+1);
		selectedItem.setSelected(true);
		
		// The order receives the object returned by cloneForOrder, not the shared item that
		// cleanCustomizations later resets.
		MenuItemVo orderedItem = selectedItem.cloneForOrder();
		
		getAppSharedData().getCurrentOrder().getItems().add(orderedItem);
		// Adds the customized price to the running total, for example 12.00 plus 6.50 gives 18.50.
		getAppSharedData().getCurrentOrder().setTotalOrder(getAppSharedData().getCurrentOrder().getTotalOrder().add(orderedItem.getPriceWithCustomizations()));
		
		// Finishing triggers onDestroy, which clears the selections; the list screen then
		// refreshes in onResume.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Selections are cleared before the order's selected item and size are dropped.
		cleanCustomizations();
		getAppSharedData().getCurrentOrder().setSelectedItem(null);
		getAppSharedData().getCurrentOrder().setSelectedSize(null);
	}

}
