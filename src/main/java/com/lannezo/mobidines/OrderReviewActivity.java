/*
 * Shows the current order for review, rebuilds its item rows from shared order data, totals the
 * items and customization options, adds tax, and decides which screen follows. onCreate sets up
 * the screen and then calls populate, which is called again after each item removal, so the
 * displayed rows and totals always come from the shared order at that moment. totalOrder is shared
 * between populate, which fills it, and nextAction, which reads it. populate also stores the taxed
 * total on the shared order, where OrderSumaryActivity reads it.
 */
package com.lannezo.mobidines;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.CustomizationOptionVo;
import com.lannezo.mobidines.components.vo.CustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.kudu.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class OrderReviewActivity extends BaseActivity {
	private static final BigDecimal ZERO = new BigDecimal(0);
	/**
	 * Reset to zero at the start of each populate call; when populate finishes a non-empty order
	 * it holds the grand total including tax, and for an empty order it stays zero.
	 */
	private BigDecimal totalOrder = new BigDecimal(0);
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.order_review_activity);
		setTitle("Order Review");
		
		ViewGroup layout = (ViewGroup) findViewById(R.id.order_review_activity_main_layout);
		BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
		layout.setBackgroundDrawable(bd);
		
		Button nextButtom = (Button) findViewById(R.id.order_review_activity_next_buttom);
        
        nextButtom.setOnClickListener(new View.OnClickListener() {
		     public void onClick(View v) {
		    	 nextAction();
		     }
		 });
        
        populate();
	}
	
	private void nextAction() {
		// An empty order leaves totalOrder at zero, so this check blocks moving on from an empty
		// review.
		if(totalOrder.compareTo(ZERO) <= 0) {
			showAlert("Your order is empty!");
		} else if(getAppSharedData().getUserPreferences().getName().equals(MainActivity.DEFAULT_USER_NAME)) {
			Intent myIntent = new Intent(this,  ActivationActivity.class);
	        startActivity(myIntent);
		} else {
			// Cleared first so that an empty comments field replaces any earlier comment rather
			// than keeping it.
			getAppSharedData().getCurrentOrder().setComments("");
			TextView txtComments = (TextView) findViewById(R.id.order_review_activity_comments);
			if(txtComments.getText().toString().length() > 0) {
				getAppSharedData().getCurrentOrder().setComments(txtComments.getText().toString());
			}
			// Stores allowing delivery go to delivery method selection first. Otherwise the
			// payment screen opens only when both the store and the app have at least one payment
			// method; if either list is null or empty, the button does nothing.
			if(getAppSharedData().getSelectedStore().getAllowDvry() > 0) {
				Intent myIntent = new Intent(this,  DeliveryMethodActivity.class);
		        startActivity(myIntent);
			} else {
				if(getAppSharedData().getSelectedStore().getDeliveryPaymentMethods() != null &&
						getAppSharedData().getSelectedStore().getDeliveryPaymentMethods().size() > 0 &&
						getAppSharedData().getPaymentMethods() != null &&
						getAppSharedData().getPaymentMethods().size() > 0) {
					Intent myIntent = new Intent(this,  PaymentActivity.class);
			        startActivity(myIntent);
				}		
			}
		}
	}
	
	/**
	 * Removes old item rows, then either shows an empty placeholder or adds one row per order
	 * item. Inserting each row at index 0 leaves the last item at the top.
	 */
	private void populate() {
		BigDecimal taxRate;
		BigDecimal taxRateBy100;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup orderItemPanel = (ViewGroup) findViewById(R.id.order_review_activity_main_panel);
		View vg;
		int idx;
		
		// Matching children are collected first and removed afterwards, because removing inside
		// the index loop would shift later children down and skip some of them.
		ArrayList<View> childsToDelete = new ArrayList<View>();
		for(idx = 0; idx < orderItemPanel.getChildCount(); idx++) {
			vg = orderItemPanel.getChildAt(idx);
			if(vg.getId() == R.id.order_review_activity_item_panel_main) {
				childsToDelete.add(vg);
			}
		}
		for(View vi : childsToDelete) {
			orderItemPanel.removeView(vi);
		}
		
		this.totalOrder = new BigDecimal(0);
		// The placeholder reuses the item panel with its remove button hidden, and the totals are
		// cleared so that no stale amounts remain.
		if(getAppSharedData().getCurrentOrder().getItems().size() <= 0) {
			final ViewGroup orderItem = (ViewGroup) inflater.inflate(R.layout.order_review_activity_item_panel, null);
			ViewGroup itemTextContainer = (ViewGroup) orderItem.findViewById(R.id.text_container);
			orderItemPanel.addView(orderItem, 0);
			
			Button removeButton = (Button) orderItem.findViewById(R.id.remove_buttom);
			removeButton.setVisibility(View.GONE);
			
			TextView empty = (TextView) inflater.inflate(R.layout.order_review_activity_bold_text, null);
			empty.setText("Your order is empty, please hit back and select items.");
			itemTextContainer.addView(empty);
			// Totals of the items removed are not shown any more.
			((TextView) findViewById(R.id.order_review_activity_ordervalue)).setText("");
			((TextView) findViewById(R.id.order_review_activity_ordertaxes)).setText("");
			((TextView) findViewById(R.id.order_review_activity_ordertotal)).setText("");
		} else {
			for(idx = 0; idx < getAppSharedData().getCurrentOrder().getItems().size(); idx++) {
				
				MenuItemVo menuItem = getAppSharedData().getCurrentOrder().getItems().get(idx);
				
				final ViewGroup orderItem = (ViewGroup) inflater.inflate(R.layout.order_review_activity_item_panel, null);
				ViewGroup itemTextContainer = (ViewGroup) orderItem.findViewById(R.id.text_container);
				orderItemPanel.addView(orderItem, 0);
				Button removeButton = (Button) orderItem.findViewById(R.id.remove_buttom);
				// The tag carries the item to the click handler, so each button removes its own
				// item.
				removeButton.setTag(menuItem);
				
				removeButton.setOnClickListener(new View.OnClickListener() {
				     public void onClick(View v) {
				    	if(v instanceof Button) {
				    		MenuItemVo menuItem = (MenuItemVo) v.getTag();
				    		Iterator<CategoryVo> categories = getAppSharedData().getChannelCategories().values().iterator();
				    		boolean exitLoop = false;
				    		int idx;
				    		
				    		// De select item
				    		while(categories.hasNext() && !exitLoop) {
				    			CategoryVo category = categories.next();
				    			for(idx = 0; idx < category.getMenuItems().size(); idx++) {
				    				MenuItemVo catMenuItem = category.getMenuItems().get(idx);
				    				if(catMenuItem.getMenuItemId() == menuItem.getMenuItemId()) {
				    					catMenuItem.setQuantity(catMenuItem.getQuantity() - 1);
				    					if(catMenuItem.getQuantity() <= 0) {
				    						catMenuItem.setSelected(false);
				    					}
				    					exitLoop = true;
				    					break;
				    				}
				    			}
				    		}
				    		// The stored total drops by the item's price with customizations. The
				    		// repopulate that follows checks this against the sum it recomputes
				    		// from the remaining items.
				    		getAppSharedData().getCurrentOrder().setTotalOrder(getAppSharedData().getCurrentOrder().getTotalOrder().
				    										subtract(menuItem.getPriceWithCustomizations()));
				    		getAppSharedData().getCurrentOrder().getItems().remove(menuItem);
				    		populate();
				    	}
				    }
				 });
				
				BigDecimal menuItemPrice;
				// A selected size price replaces the base price and is not added to it.
				if(menuItem.getSelectedSize() != null) {
					menuItemPrice = menuItem.getSelectedSize().getSizePriceAsReal();
				} else {
					menuItemPrice = menuItem.getBasePriceAsBigDecimal();
				}
				
				TextView itemName = (TextView) inflater.inflate(R.layout.order_review_activity_bold_text, null);
				itemName.setText(menuItem.getItemName() + " - $" + Utils.round(menuItemPrice));
				itemTextContainer.addView(itemName);
				totalOrder = totalOrder.add(menuItemPrice);
				
				// Show customization
				if(menuItem.getSelectedCustomizations() != null) {
					Enumeration<Integer> customizationsKeys = menuItem.getSelectedCustomizations().keys();
					if(menuItem.getSelectedSize() != null) {
						TextView itemNameSize = (TextView) inflater.inflate(R.layout.order_review_activity_bold_text, null);
						itemNameSize.setText("Size: " + menuItem.getSelectedSize().getSizeName());
						itemTextContainer.addView(itemNameSize);	
					}
					// Item total including its customizations
					BigDecimal totalCustomization = menuItemPrice;
					while(customizationsKeys.hasMoreElements()) {
						Object key = customizationsKeys.nextElement();
						// Each selected customization key is resolved against the shared menu
						// customization map to get its display name and pricing rules.
						CustomizationVo customization = getAppSharedData().getMenuCustomization().getCustomization().get(key);
						ArrayList<CustomizationOptionVo> custOptions = menuItem.getSelectedCustomizations().get(key);
						TextView modName = (TextView) inflater.inflate(R.layout.order_review_activity_italic_text, null);
						modName.setText(customization.getCustomizationName());
						itemTextContainer.addView(modName);
						for(int idx2 = 0; idx2 < custOptions.size(); idx2++) {
							CustomizationOptionVo customizationOpt = custOptions.get(idx2);
							// The option's size-adjusted price is computed here, before it is read
							// below.
							customizationOpt.calculatePriceWithCustomizationSize(customization, menuItem);
							String strPrice = "";
							// Prices are labelled only when positive, but every option price is
							// added to both totals, including zero ones.
							if(customizationOpt.getPriceWithCustomizationSize().compareTo(ZERO) > 0) {
								strPrice = " - $" + Utils.round(customizationOpt.getPriceWithCustomizationSize());
							} 
							totalOrder = totalOrder.add(customizationOpt.getPriceWithCustomizationSize());
							totalCustomization = totalCustomization.add(customizationOpt.getPriceWithCustomizationSize());
							TextView modOption = (TextView) inflater.inflate(R.layout.order_review_activity_normal_text_item, null);
							itemTextContainer.addView(modOption);
							// The answer text is used when the option has no option text.
							if(customizationOpt.getOptionText() == null) {
								modOption.setText("\t\t" + customizationOpt.getAnswerText() + strPrice);
							} else {
								modOption.setText("\t\t" + customizationOpt.getOptionText() + strPrice);
							}
						}
					}
					TextView totalItem = (TextView) inflater.inflate(R.layout.order_review_activity_bold_text, null);
					totalItem.setText("Total: $" + Utils.round(totalCustomization));
					itemTextContainer.addView(totalItem);
				}
				
			}
			
			// Both the recomputed and the stored totals are rounded before comparison, so
			// differences below the rounding step do not trigger the alert. On a mismatch the
			// alert is shown, but the screen still fills in its totals.
			totalOrder = Utils.round(totalOrder);
			getAppSharedData().getCurrentOrder().setTotalOrder(Utils.round(getAppSharedData().getCurrentOrder().getTotalOrder()));
			// Check order total 
			if(getAppSharedData().getCurrentOrder().getTotalOrder().compareTo(this.totalOrder) != 0) {
				showAlert("Critical error calculating order total.\nYour order must be discarded.");
			}
			TextView txtOrderValue = (TextView) findViewById(R.id.order_review_activity_ordervalue);
			txtOrderValue.setText("Your Order: $" + Utils.round(totalOrder));
			
			BigDecimal taxValue;
			if(getAppSharedData().getSelectedStore() != null) {
				taxRate = getAppSharedData().getSelectedStore().getTaxRateAsReal();
				// The store rate is a percentage. For example, 8.25 becomes 0.0825, so a 20.00
				// order gets a tax of 1.65 and a final total of 21.65.
				taxRateBy100 = taxRate.divide(new BigDecimal(100));
			} else {
				// Without a selected store, no tax is applied.
				taxRate = new BigDecimal(0);
				taxRateBy100 = new BigDecimal(0);
			}
			
			taxValue = totalOrder.multiply(taxRateBy100);
			taxValue = Utils.round(taxValue);
			
			TextView txtTaxes = (TextView) findViewById(R.id.order_review_activity_ordertaxes);
			txtTaxes.setText("+ Taxes: $" + Utils.round(taxValue) + 
								   " (" + Utils.round(taxRate) + "%)");
			
			totalOrder = totalOrder.add(taxValue);
			TextView txtFinalTotal = (TextView) findViewById(R.id.order_review_activity_ordertotal);
			txtFinalTotal.setText("Total: $" + Utils.round(totalOrder));
			
			// OrderSumaryActivity displays this stored value as the order total.
			getAppSharedData().getCurrentOrder().setTotalOrderWithTaxes(Utils.round(totalOrder));
		}
	}

}
