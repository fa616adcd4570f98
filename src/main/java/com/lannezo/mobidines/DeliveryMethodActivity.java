/*
 * Lets the user choose pickup or delivery from the options the selected store allows, and keeps
 * the order total with taxes in step with that choice. On Next it writes the chosen method and the
 * address to the shared current order, then opens the payment screen. The total read at creation
 * is kept as a backup. Choosing pickup restores the backup, choosing delivery sets the total to
 * the backup plus the store's fee, and finish restores the backup when the screen closes. The
 * backup is also saved in the instance state, so a screen rebuilt by the system does not take an
 * already raised total as its base.
 */
package com.lannezo.mobidines;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lannezo.mobidines.kudu.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DeliveryMethodActivity extends BaseActivity {

	/**
	 * Joins the four address parts into one string, in the order street, city, zipcode, state; for
	 * example A__SEP__B__SEP__C__SEP__D.
	 */
	public static final String ADDRESS_SEPARATOR = "__SEP__";
	
	// Original total before delivery fees is included in this object.
	private BigDecimal originalTotalOrderWithTaxes = null;
		
	// List of delivery methods.
    private ArrayAdapter<DeliveryMethodOption> deliveryMethodAdapter = null;	
    private Spinner deliveryMethodSpinner = null;
    private DeliveryMethodOption selectedDeliveryOption = null;
    
    private ArrayList<DeliveryMethodOption> delvMethods = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.delivery_method_activity);
		setTitle("Delivery Method");
		
	    ViewGroup layout = (ViewGroup) findViewById(R.id.delivery_method_activity_main_layout);
	    BitmapDrawable bd = new BitmapDrawable(this.getBitmapFromChannel("background.png"));
	    layout.setBackgroundDrawable(bd);	    
	    
	    // ---------------------------------------------------------------------------------
	    // Backups total order so it can be restored later in case delivery is removed.
	    // ---------------------------------------------------------------------------------
		this.originalTotalOrderWithTaxes = this.getAppSharedData().getCurrentOrder().getTotalOrderWithTaxes();
		// A screen made again by the system keeps its own backup, as the order total may already
		// hold the delivery fee.
		if (savedInstanceState != null && savedInstanceState.containsKey("SAVED_ORIGINAL_TOTAL"))
			this.originalTotalOrderWithTaxes = (BigDecimal) savedInstanceState.getSerializable("SAVED_ORIGINAL_TOTAL");
		
		// Suffix for the delivery label: a positive charge gives "Delivery - $" followed by the
		// rounded charge, while a zero or negative charge leaves plain "Delivery".
		String deliveryFee = "";
		if (this.getAppSharedData().getSelectedStore().getDeliveryExtraChargeAsReal().compareTo(new BigDecimal(0)) > 0)
			deliveryFee = " - $" + Utils.round(this.getAppSharedData().getSelectedStore().getDeliveryExtraChargeAsReal());
		
		// The store's allowDvry code picks the options: 1 gives pickup, 2 gives delivery, 3 gives
		// both. Any other value leaves the list empty, so nothing can be selected and Next only
		// shows the select alert.
		this.delvMethods = new ArrayList<DeliveryMethodOption>();
		// 1 - Pickup only
		if (this.getAppSharedData().getSelectedStore().getAllowDvry() == 1) {
			this.delvMethods.add(new DeliveryMethodOption(1, "Pickup"));
		}
		else
			// 2 - Delivery only
			if (this.getAppSharedData().getSelectedStore().getAllowDvry() == 2) {
				this.delvMethods.add(new DeliveryMethodOption(2, "Delivery" + deliveryFee));
			}
			else
				// 3 - Pickup and delivery
				if (this.getAppSharedData().getSelectedStore().getAllowDvry() == 3) {
					this.delvMethods.add(new DeliveryMethodOption(1, "Pickup"));
					this.delvMethods.add(new DeliveryMethodOption(2, "Delivery" + deliveryFee));
				}
        
		// Delivery methods 
		this.deliveryMethodAdapter = new ArrayAdapter<DeliveryMethodOption>(this, android.R.layout.simple_spinner_item, this.delvMethods);
		this.deliveryMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		// Delivery methods spinner
		this.deliveryMethodSpinner = (Spinner) findViewById(R.id.delivery_method_activity_deliverymethod_spn);
		this.deliveryMethodSpinner.setPrompt("Select delivery method.");
		this.deliveryMethodSpinner.setAdapter(deliveryMethodAdapter);
		this.deliveryMethodAdapter.notifyDataSetChanged();
		// Opens the drop-down straight away so the user sees the choices; the spinner also reports
		// its first entry as selected once laid out, which fills selectedDeliveryOption without a
		// tap.
		this.deliveryMethodSpinner.performClick();
        this.deliveryMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				 // Kept so the Next button knows which option was chosen last.
				 selectedDeliveryOption = deliveryMethodAdapter.getItem(position);
				 // --------------------------------------------------------------
				 // Pickup selected, don't need delivery address in this case.
				 // --------------------------------------------------------------
				 if (selectedDeliveryOption.deliveryMethodId == 1) {
					 ViewGroup deliveryAddressPanel = (ViewGroup) findViewById(R.id.delivery_method_activity_delivery_address_panel);
					 deliveryAddressPanel.setVisibility(View.INVISIBLE);
	        		 // Removes delivery fees, if any.
	        		 getAppSharedData().getCurrentOrder().setTotalOrderWithTaxes(originalTotalOrderWithTaxes);
	        		 updateNextButtonLabel();
				 }
				 else {
					 ViewGroup deliveryAddressPanel = (ViewGroup) findViewById(R.id.delivery_method_activity_delivery_address_panel);
					 deliveryAddressPanel.setVisibility(View.VISIBLE);		
	        		 // Includes delivery fees, if any. BigDecimal is immutable. add() returns a new
	        		 // value, so originalTotalOrderWithTaxes stays unchanged.
					 getAppSharedData().getCurrentOrder().setTotalOrderWithTaxes(originalTotalOrderWithTaxes.add(getAppSharedData().getSelectedStore().getDeliveryExtraChargeAsReal()));
					 updateNextButtonLabel();
				 }
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do Nothing.
			}
        });

	    // --------------------------------------------------------------------------------        
	    // Assigning listener to the button
	    // --------------------------------------------------------------------------------        
        Button nextButton = (Button) findViewById(R.id.delivery_method_activity_next_buttom);
        // Fields are checked in the order street, city, zipcode, state; the first one that is
        // empty after trimming stops the click with its own alert.
        nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Someone clicked without setting a delivery option.
				if (selectedDeliveryOption == null) {
	        		showAlert("Please select a delivery method!");
				}
				else {
					String deliveryAddress = "";
					// If it is delivery, makes sure all fields are ok !
					if (selectedDeliveryOption.deliveryMethodId == 2) {
						EditText streetField = (EditText) findViewById(R.id.delivery_method_activity_street_text);
		        		if (streetField.getText().toString().trim().length() <= 0) {
			        		showAlert("Field: Street is mandatory!");
			        		return;
		        		}
		        		String streetWithSep = streetField.getText().toString().trim() + ADDRESS_SEPARATOR;
						
		        		EditText cityField = (EditText) findViewById(R.id.delivery_method_activity_city_text);
		        		if (cityField.getText().toString().trim().length() <= 0) {
			        		showAlert("Field: City is mandatory!");
		        			return;
		        		}
		        		String cityWithSep = cityField.getText().toString().trim() + ADDRESS_SEPARATOR;
		        		
		        		EditText zipcodeField = (EditText) findViewById(R.id.delivery_method_activity_zipcode_text);
		        		if (zipcodeField.getText().toString().trim().length() <= 0) {
			        		showAlert("Field: Zipcode is mandatory!");
		        			return;
		        		}
		            	String zipcodeWithSep = zipcodeField.getText().toString().trim() + ADDRESS_SEPARATOR;
		        		
		        		EditText stateField = (EditText) findViewById(R.id.delivery_method_activity_state_text);
		        		if (stateField.getText().toString().trim().length() <= 0) {
			        		showAlert("Field: State is mandatory!");
		        			return;
		        		}
		        		// Address fields joined with ADDRESS_SEPARATOR.
		        		deliveryAddress = streetWithSep + cityWithSep + zipcodeWithSep + stateField.getText().toString().trim();
					}
					
					// Ids of zero or less only restore the total and record nothing on the order.
					if (selectedDeliveryOption.deliveryMethodId <= 0) {
						// Restores order total.
						getAppSharedData().getCurrentOrder().setTotalOrderWithTaxes(originalTotalOrderWithTaxes);
					}
					else {
	                	// Sets type of delivery to be used. 1=Pickup, 2=Delivery. 0=No option selected yet
	                	getAppSharedData().getCurrentOrder().setDeliveryMethod("" + selectedDeliveryOption.deliveryMethodId);
	                	// Sets delivery address, if any
	                	getAppSharedData().getCurrentOrder().setDeliveryAddress(deliveryAddress);
	                	// -------------------------------------------------------------------------
	                	// Goes to payment methods if they are available.
	                	// -------------------------------------------------------------------------
	                	if (getAppSharedData().getSelectedStore().getDeliveryPaymentMethods() != null && 
	                		getAppSharedData().getSelectedStore().getDeliveryPaymentMethods().size() > 0 &&
	                		getAppSharedData().getPaymentMethods() != null &&
	                		getAppSharedData().getPaymentMethods().size() > 0) {
	                		
	                        // Reached only when both the store's delivery payment methods and the
	                        // app's payment methods are non-empty; otherwise the method and
	                        // address are still stored but the screen stays open.
	                        Intent myIntent = new Intent(DeliveryMethodActivity.this, PaymentActivity.class);
	                        DeliveryMethodActivity.this.startActivity(myIntent);  
	                	}
                	}							
				}
			}      	
        });
        
        // Sets the label once at creation from the total as it stands, before any selection event
        // has adjusted it.
        this.updateNextButtonLabel();
	}	
	
	// ----------------------------------------------------------------------
	// -- Updates nextl button with the correct price.
	// ----------------------------------------------------------------------
	private void updateNextButtonLabel() {
        Button nextButton = (Button) findViewById(R.id.delivery_method_activity_next_buttom);
        // Reads the shared order's total with taxes, which the spinner listener may already have
        // raised by the delivery fee.
        nextButton.setText("Next ($" + Utils.round(this.getAppSharedData().getCurrentOrder().getTotalOrderWithTaxes()) + ")");		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key onCreate reads, so a rebuilt screen keeps the pre-fee base.
		outState.putSerializable("SAVED_ORIGINAL_TOTAL", this.originalTotalOrderWithTaxes);
	}

	// ----------------------------------------------------------------------
	// -- Reset order just in case.
	// ----------------------------------------------------------------------
	@Override
	public void finish() {
		// Leaving this screen drops any delivery fee from the order; moving on to PaymentActivity
		// does not call finish, so the fee stays while the user pays.
		this.getAppSharedData().getCurrentOrder().setTotalOrderWithTaxes(this.originalTotalOrderWithTaxes);
		super.finish();
	}
	
	// ----------------------------------------------------------------------------
	// -- Internal class to be used to remember selected order delivery option
	// ----------------------------------------------------------------------------
	protected class DeliveryMethodOption {
		
		// 0=No option selected,1=Pickup,2=Delivery 
		public int deliveryMethodId  = 0;
		/**
		 * Label shown in the spinner; the id field above is what the selection logic tests.
		 */
		public String deliveryMethodName = null;
		
		public DeliveryMethodOption(int deliveryMethodId, String deliveryMethodName) {
			this.deliveryMethodId = deliveryMethodId;
			this.deliveryMethodName = deliveryMethodName;
		}
		
		@Override
		public String toString() {
			// ArrayAdapter shows each entry through toString, so this name is the text that
			// appears in the spinner.
			return deliveryMethodName;
		}
	}		
}
