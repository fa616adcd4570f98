/*
 * Lets the user pick the options of one customization of a menu item, with both read from the
 * current order in the app's shared data. onCreate draws the options as radio buttons for single
 * choice or check boxes for multiple choice. It also restores any choices saved earlier under the
 * customization id. Each later click updates the item's total price and the Done button label at
 * once. doneAction copies the checked options back into the item's saved selections, flags the
 * customization as selected or not, and finishes with RESULT_CODE_MODS_SELECTED; onDestroy then
 * clears the order's selected customization.
 */
package com.lannezo.mobidines;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannezo.mobidines.components.vo.CustomizationOptionVo;
import com.lannezo.mobidines.components.vo.CustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.kudu.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SelectModsActivity  extends BaseActivity
{
	/**
	 * Result codes for the caller; doneAction finishes with RESULT_CODE_MODS_SELECTED.
	 */
	public static final int RESULT_CODE_MODS_SELECTED = 1;
	public static final int RESULT_CODE_CANCELLED = 2;

	/**
	 * Answer type ids matched against getAnswerTypeId() in onCreate: 1 and 4 draw radio buttons, 3
	 * and 6 draw check boxes, 5 and 8 draw no control, and any other value, 2 and 7 included, only
	 * shows an alert.
	 */
	public static final int QUESTION_RADIO_BUTTOM = 1;
	public static final int QUESTION_DROPDOWN = 2;
	public static final int QUESTION_LIST_MULTIPLE = 3;
	public static final int QUESTION_LIST_SINGLE = 4;
	public static final int QUESTION_TEXTBOX = 5;
	public static final int QUESTION_CHECKBOX = 6; 
	public static final int QUESTION_TAKE_PICTURE = 7;
	public static final int QUESTION_NUMERIC_TEXTBOX = 8;	

	private Button doneButton = null;
	
	private CustomizationVo selectedCustomization = null;
	private MenuItemVo selectedItem = null;
	
	private BigDecimal previousSelectedValue = new BigDecimal(0); // used to store the previous selected option, so we can subtract tha value to update the menu item total
	/**
	 * True only while a saved choice is being re-checked in code, so the change listeners leave
	 * the price alone.
	 */
	private boolean isLoadingData = false;
	
	/**
	 * Every radio button or check box in drawing order, each tagged with its
	 * CustomizationOptionVo; doneAction reads checked state and tag from here.
	 */
	private ArrayList<View> avaliableOptions;
	
	private static final BigDecimal ZERO = new BigDecimal(0);
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, true);
		
		setContentView(R.layout.select_mods_activity);
		setTitle("Modifications");
		
		ViewGroup layout = (ViewGroup)this.findViewById(R.id.select_mods_activity_main_layout);
		BitmapDrawable backgroundDrawable = new BitmapDrawable(getBitmapFromChannel("background.png"));
		layout.setBackgroundDrawable(backgroundDrawable);
		
		// Both must be set in the current order before this activity starts; if either is null,
		// the getter calls just below fail.
		this.selectedCustomization = this.getAppSharedData().getCurrentOrder().getSelectedCustomization();
		this.selectedItem = this.getAppSharedData().getCurrentOrder().getSelectedItem();
		
		TextView txtItemMod = (TextView)this.findViewById(R.id.select_mods_activity_modname); 
		txtItemMod.setText(this.selectedItem.getItemName() + "\n" + this.selectedCustomization.getCustomizationName());
		
		this.doneButton = (Button)findViewById(R.id.select_mods_activity_done_buttom);
		// The label is rebuilt by every price-changing listener so it always shows the running
		// total.
		this.doneButton.setText("Done [$" + Utils.round(this.selectedItem.getPriceWithCustomizations()) + "]"); // <- this is the total item price, including the mods
		this.doneButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SelectModsActivity.this.doneAction();
			}
		});		
		
		this.avaliableOptions = new ArrayList<View>();

		// For the text answer types nothing is added to avaliableOptions, so Done saves no option
		// for them and marks the customization as not selected.
		if (this.selectedCustomization.getAnswerTypeId() == QUESTION_RADIO_BUTTOM || this.selectedCustomization.getAnswerTypeId() == QUESTION_LIST_SINGLE)
		{
			drawRadioButtomQuestion(this.selectedCustomization.getCustomizationOptions());
		}
		else 
			if (this.selectedCustomization.getAnswerTypeId() == QUESTION_CHECKBOX || this.selectedCustomization.getAnswerTypeId() == QUESTION_LIST_MULTIPLE)
			{
				drawCheckBoxQuestion(this.selectedCustomization.getCustomizationOptions());
			}
			else
				if (this.selectedCustomization.getAnswerTypeId() == QUESTION_TEXTBOX || this.selectedCustomization.getAnswerTypeId() == QUESTION_NUMERIC_TEXTBOX)
				{
				}
				else // any other answer type cannot be modified
				{
					this.showAlert("Invalid modification type. Cannot modify this item.");
				}
	}
	
	private void drawRadioButtomQuestion(ArrayList<CustomizationOptionVo> answers)
	{
		ArrayList<CustomizationOptionVo> previousSelected = null;
				
		// Options saved by an earlier doneAction for this customization, keyed by its id; null the
		// first time.
		ArrayList<CustomizationOptionVo> savedSelection = this.selectedItem.getSelectedCustomizations().get(new Integer(this.selectedCustomization.getCustomizationId()));
		if (savedSelection != null)
			previousSelected = savedSelection;
		
		RadioButton radioButtom;
		LinearLayout modsPanel = (LinearLayout)this.findViewById(R.id.select_mods_activity_modsoptions_panel);
		LayoutInflater inflater = (LayoutInflater) SelectModsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The buttons sit directly in one RadioGroup so checking one unchecks the other, which
		// fires that button's listener with isChecked false.
		RadioGroup radioGroup = new RadioGroup(this);
		modsPanel.addView(radioGroup);
		
		for (int idx = 0; idx < answers.size(); idx++)
		{
			CustomizationOptionVo option = answers.get(idx);
			// The price is computed per option from the customization and item before it is read;
			// the label shows that computed price only when the option's base price is above zero,
			// so free options show their text alone.
			option.calculatePriceWithCustomizationSize(this.selectedCustomization, this.selectedItem);
			BigDecimal price = option.getPriceWithCustomizationSize();
			String strOpt = option.getOptionText();
			if (option.getPriceAsBigDecimal().compareTo(ZERO) > 0)
				strOpt += " - $" + Utils.round(price); // <- price
			
			radioButtom = (RadioButton)inflater.inflate(R.layout.select_mods_activity_radiobuttom, null);
			radioButtom.setText(strOpt);
			radioButtom.setTag(option);
			radioGroup.addView(radioButtom);
			
			inflater.inflate(R.layout.select_mods_activity_line_separator, radioGroup);
						
			radioButtom.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Skipped during restore, because the saved choice is already counted in the
					// item total, and for the previous button's uncheck, because the checked one
					// already takes the previous price back.
					if (!SelectModsActivity.this.isLoadingData && isChecked)
					{
						CustomizationOptionVo opt = (CustomizationOptionVo)buttonView.getTag();
						
						// Subtract the old choice, then add the new one: with a total of 10, a
						// restored choice at 2 and a new pick at 3, the total goes 10 - 2 + 3 = 11
						// and previousSelectedValue becomes 3.
						SelectModsActivity.this.selectedItem.setPriceWithCustomizations(SelectModsActivity.this.selectedItem.getPriceWithCustomizations().subtract(SelectModsActivity.this.previousSelectedValue));
						SelectModsActivity.this.selectedItem.setPriceWithCustomizations(SelectModsActivity.this.selectedItem.getPriceWithCustomizations().add(opt.getPriceWithCustomizationSize()));
						
						SelectModsActivity.this.previousSelectedValue = opt.getPriceWithCustomizationSize();
						
						SelectModsActivity.this.doneButton.setText("Done [$" + Utils.round(SelectModsActivity.this.selectedItem.getPriceWithCustomizations()) + "]");
					}
				}			
			});	
			
			this.avaliableOptions.add(radioButtom);
			
			if (previousSelected != null)
			{
				// Guards the restore so setChecked below does not add the saved price again; the
				// flag is reset after each option.
				this.isLoadingData = true;
				
				for (int idx2 = 0; idx2 < previousSelected.size(); idx2++)
				{
					CustomizationOptionVo option2 = previousSelected.get(idx2);				
					if (option.getOptionId() == option2.getOptionId())
					{
						// Remembers the restored price so the first new pick can subtract it.
						this.previousSelectedValue = option2.getPriceWithCustomizationSize();
						radioButtom.setChecked(true);
						break;
					}
				}
				
				this.isLoadingData = false;
			}
		}
	}
	
	private void drawCheckBoxQuestion(ArrayList<CustomizationOptionVo> answers)
	{
		ArrayList<CustomizationOptionVo> previousSelected = null; 
		
		ArrayList<CustomizationOptionVo> savedSelection = this.selectedItem.getSelectedCustomizations().get(new Integer(this.selectedCustomization.getCustomizationId()));
		if (savedSelection != null)
			previousSelected = savedSelection;
		
		CheckBox checkBox;
		LinearLayout modsPanel = (LinearLayout)this.findViewById(R.id.select_mods_activity_modsoptions_panel);
		LayoutInflater inflater = (LayoutInflater) SelectModsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (int idx = 0; idx < answers.size(); idx++)
		{
			CustomizationOptionVo option = answers.get(idx);
			option.calculatePriceWithCustomizationSize(this.selectedCustomization, this.selectedItem);
			BigDecimal price = option.getPriceWithCustomizationSize();
			String strOpt = option.getOptionText();
			if (option.getPriceAsBigDecimal().compareTo(ZERO) > 0)
				strOpt += " - $" + Utils.round(price); // <- price
			
			checkBox = (CheckBox)inflater.inflate(R.layout.select_mods_activity_checkbox, null);
			checkBox.setText(strOpt);
			checkBox.setTag(option);
			modsPanel.addView(checkBox);
			
			inflater.inflate(R.layout.select_mods_activity_line_separator, modsPanel);
						
			checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Each check adds and each uncheck subtracts the option price, so with a total
					// of 10 and a 1.50 option the total goes to 11.50 and back to 10.
					if (!SelectModsActivity.this.isLoadingData)
					{
						CustomizationOptionVo opt = (CustomizationOptionVo)buttonView.getTag();
						
						if (isChecked)
							SelectModsActivity.this.selectedItem.setPriceWithCustomizations(SelectModsActivity.this.selectedItem.getPriceWithCustomizations().add(opt.getPriceWithCustomizationSize()));
						else
							SelectModsActivity.this.selectedItem.setPriceWithCustomizations(SelectModsActivity.this.selectedItem.getPriceWithCustomizations().subtract(opt.getPriceWithCustomizationSize()));
						
						SelectModsActivity.this.doneButton.setText("Done [$" + Utils.round(SelectModsActivity.this.selectedItem.getPriceWithCustomizations()) + "]");
					}
				}			
			});	
				
			this.avaliableOptions.add(checkBox);
			
			// Saved options are re-checked under isLoadingData, so they show as checked without
			// being added to the total twice.
			if (previousSelected != null)
			{
				this.isLoadingData = true;
				
				for (int idx2 = 0; idx2 < previousSelected.size(); idx2++)
				{
					CustomizationOptionVo option2 = previousSelected.get(idx2);
					if (option.getOptionId() == option2.getOptionId())
					{
						this.previousSelectedValue = option2.getPriceWithCustomizationSize();
						checkBox.setChecked(true);
						break;
					}
				}
				
				this.isLoadingData = false;
			}			
		}
	}

	public void doneAction()
	{
		CustomizationOptionVo custOpt = null;
		
		ArrayList<CustomizationOptionVo> oldSelection = this.selectedItem.getSelectedCustomizations().get(new Integer(this.selectedCustomization.getCustomizationId()));
		// The old list is emptied in place and stays in the map, so the loop below finds it and
		// refills it with only the options checked now; if none are checked, an empty list
		// remains.
		if (oldSelection != null)
			oldSelection.clear();
		
		boolean hasSelectedItems = false;
		
		for (int idx = 0; idx < this.avaliableOptions.size(); idx++)
		{
			Object elementObj = this.avaliableOptions.get(idx);
			// RadioButton and CheckBox both extend TextView, so they must be tested before the
			// TextView case; an unchecked control is skipped.
			if (elementObj instanceof RadioButton)
			{
				RadioButton radioButtom = (RadioButton)this.avaliableOptions.get(idx);
				custOpt = (CustomizationOptionVo)radioButtom.getTag();
				if (!radioButtom.isChecked())
					continue;
			}
			else if (elementObj instanceof CheckBox)
			{
				CheckBox checkBox = (CheckBox)this.avaliableOptions.get(idx);
				custOpt = (CustomizationOptionVo)checkBox.getTag();
				if (!checkBox.isChecked())
					continue;
			}
			else if (elementObj instanceof TextView)
			{
			}
			
			hasSelectedItems = true;
			
			ArrayList<CustomizationOptionVo> savedSelection = this.selectedItem.getSelectedCustomizations().get(new Integer(this.selectedCustomization.getCustomizationId()));
			if (savedSelection != null)
				savedSelection.add(custOpt);
			else
			{
				// First save for this customization: create the list and store it under the
				// customization id.
				ArrayList<CustomizationOptionVo> newSelection = new ArrayList<CustomizationOptionVo>();
				newSelection.add(custOpt);
				this.selectedItem.getSelectedCustomizations().put(new Integer(this.selectedCustomization.getCustomizationId()), newSelection);
			}
		}
		
		// True if at least one option was checked.
		this.selectedCustomization.setSelected(hasSelectedItems);
		
		this.setResult(RESULT_CODE_MODS_SELECTED);
		finish();
	}
	
	@Override
	protected void onDestroy()
	{		
		super.onDestroy();
		
		// Runs however the screen closes, after Done or otherwise, so the order no longer points
		// at this customization.
		this.getAppSharedData().getCurrentOrder().setSelectedCustomization(null);
	}
}
