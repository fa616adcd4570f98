/*
 * Builds the payment form for the current order and hands the chosen payment method on to the
 * order summary screen. onCreate fills a spinner with the payment methods that the selected store
 * allows for the order's delivery method. Each selection runs drawPaymentFields, which inflates
 * one input row per payment field and records the boxes in screenFields. continueAction then
 * checks those boxes in order, copies their text into the field infos and stores the method on the
 * order. Saved state keeps the spinner position and the box texts, and the selection listener puts
 * the texts back.
 */
package com.lannezo.mobidines;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannezo.mobidines.components.vo.base.DeliveryPaymentMethod;
import com.lannezo.mobidines.components.vo.base.PaymentFieldInfo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.kudu.R;

import java.util.ArrayList;

public class PaymentActivity extends BaseActivity {

	private ArrayAdapter<PaymentMethod> paymentMethodsAdapter = null;
	private int selectedDeliveryMethod;
	private Spinner paymentMethodsSpinner = null;

	/**
	 * Input boxes of the current method, in drawing order; saved values are matched to them by
	 * position only.
	 */
	private ArrayList<TextView> screenFields = new ArrayList<TextView>();
	private PaymentMethod selectedPaymentMethod = null;
	/**
	 * Last spinner position chosen; it tells the listener whether savedPaymentValues belong to the
	 * method being shown.
	 */
	private Integer savedPaymentMethodIdx = null;
	
	/**
	 * Field texts taken from the saved state and put back while the saved method is selected. They
	 * are dropped when another method is selected or the user touches the spinner, so another
	 * method shows empty fields.
	 */
	private String[] savedPaymentValues = null;
	
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save the selected payment method and the entered field values
        if (savedPaymentMethodIdx != null) {
        	// Written only after some selection has happened, so a restore with no selection gets
        	// the default position 0 from getInt.
        	savedInstanceState.putInt("SAVED_PAYMENT_METHOD_IDX", savedPaymentMethodIdx);
        }
        
		// Snapshot of every drawn box's text, e.g. two boxes holding "4111" and "12/25" give
		// {"4111", "12/25"}.
		String[] values = new String[screenFields.size()];
		
		int idx = 0;
		for (TextView txt : screenFields) {
			values[idx] = txt.getText().toString();
			idx++;
		}
		
		savedInstanceState.putStringArray("SAVED_PAYMENT_VALUES", values);
        
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			savedPaymentMethodIdx = savedInstanceState.getInt("SAVED_PAYMENT_METHOD_IDX");
			// The item-selected listener copies savedPaymentValues into the fields, so the values
			// must be set here for it to apply them.
			paymentMethodsSpinner.setSelection(savedPaymentMethodIdx);

			savedPaymentValues = savedInstanceState.getStringArray("SAVED_PAYMENT_VALUES");
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.payment_activity);
		
		this.setTitle("Payment");
		
		ViewGroup layout = (ViewGroup)findViewById(R.id.payment_activity_main_layout);
		BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
		
		layout.setBackgroundDrawable(bd);
		
		this.selectedDeliveryMethod = Integer.parseInt(getAppSharedData().getCurrentOrder().getDeliveryMethod());
		
		this.paymentMethodsSpinner = (Spinner) findViewById(R.id.payment_activity_paymentmethods);
		paymentMethodsSpinner.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch means the user is choosing a method, so stale restored texts must not be
				// written into the new fields; returning false lets the spinner still open.
				savedPaymentValues = null;
				return false;
			}
		});
		
		ArrayList<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();

		// Keep only the payment methods allowed for the selected delivery method
		for (int idx = 0; idx < getAppSharedData().getSelectedStore().getDeliveryPaymentMethods().size(); idx++) {

			DeliveryPaymentMethod deliveryPaymentMethod = getAppSharedData().getSelectedStore().getDeliveryPaymentMethods().elementAt(idx);
			
			if (deliveryPaymentMethod.getDeliveryMethodId() == this.selectedDeliveryMethod){

				// The method ids keep this order in the spinner. Ids with no matching payment
				// method are skipped, and a repeated id adds the same method again.
				String[] payMethodIds = deliveryPaymentMethod.getDeliveryPaymentMethodIds();
			
				for (int idx2 = 0; idx2 < payMethodIds.length; idx2++){
					String payMtdId = payMethodIds[idx2];
			
					for (int idx3 = 0; idx3 < getAppSharedData().getPaymentMethods().size(); idx3++){
						
						PaymentMethod paymentMethod = getAppSharedData().getPaymentMethods().get(idx3);
						
						// Ids are kept as strings here and parsed for each comparison; a
						// non-numeric id throws NumberFormatException.
						if (paymentMethod.getPaymentMethodId() == Integer.parseInt(payMtdId)){
							paymentMethods.add(paymentMethod);
							break;
						}
					}
				}
			
				break;
			}
		}		
		
		this.paymentMethodsAdapter = new ArrayAdapter<PaymentMethod>(this,  android.R.layout.simple_spinner_item, paymentMethods);
		this.paymentMethodsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.paymentMethodsSpinner.setAdapter(this.paymentMethodsAdapter);
		this.paymentMethodsSpinner.setPrompt("Payment type");
		this.paymentMethodsSpinner.setOnItemSelectedListener(paymentTypeSelectedListener);
		// Opens the dropdown at once so the user picks a method before filling in fields.
		this.paymentMethodsSpinner.performClick();
		
		Button continueButton = (Button)findViewById(R.id.payment_activity_done_button);
		continueButton.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					continueAction();
				}
			});        
		
		TextView txtTotal = (TextView)findViewById(R.id.payment_activity_total);
		// Tapping the total runs the same validation and navigation as the done button.
		txtTotal.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				continueAction();
			}
		});
		
		txtTotal.setText("Total $" + Utils.round(getAppSharedData().getCurrentOrder().getTotalOrderWithTaxes()));
	}	
	
	private AdapterView.OnItemSelectedListener paymentTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view, int position,
				long id) {

			// Saved values belong to the saved method only; another method drops them.
			if (savedPaymentMethodIdx != null && position != savedPaymentMethodIdx)
				savedPaymentValues = null;
			// Recorded before drawing so that a later save stores this position.
			savedPaymentMethodIdx = position;
			drawPaymentFields(paymentMethodsAdapter.getItem(position));

			if (savedPaymentValues != null && savedPaymentValues.length > 0){
		
				int idx = 0;
				
				// Puts each saved text into the box at the same index, e.g. savedPaymentValues[0]
				// goes into the first drawn box.
				for (TextView txt : screenFields) {
					txt.setText(savedPaymentValues[idx]);
					Log.w("MobiCinemas", "Restoring field " + idx);
					idx++;
				}
			}			
		}

		@Override
		public void onNothingSelected(AdapterView<?> view) {
		}
	};		
	
	/**
	 * Validation stops at the first bad field and focuses it. Fields before it already hold their
	 * new user values, and nothing is stored on the order.
	 */
	private void continueAction() {
		String fieldValue = null;
		
		// Get user value for each payment field
		for (TextView field : screenFields) {
			
			PaymentFieldInfo fieldInfo = (PaymentFieldInfo) field.getTag();
			
			fieldValue = field.getText().toString().trim();
			
			// trim() means input that is only spaces counts as empty for a required field.
			if (fieldInfo.isRequired() && (fieldValue == null || fieldValue.equals(""))){
				showAlert(
						"Field: \"" + fieldInfo.getLabel() + "\" is required." 
						);
				field.requestFocus();
				return;
			}
			
			// The minimum length applies to required fields and to optional ones that hold text,
			// so an empty optional field passes. With minSize 4, a required "123" fails while an
			// optional "" is accepted.
			if ((fieldInfo.isRequired() || (fieldValue != null && !fieldValue.equals("")))
					&& (fieldInfo.getMinSize() > 0 && fieldValue.length() < fieldInfo.getMinSize())){
				showAlert(
						"Field: \"" + fieldInfo.getLabel() + "\" must have a minimun length of " + fieldInfo.getMinSize() + " characters." 
						);
				field.requestFocus();
				return;
			}
			
			fieldInfo.setUserValue(fieldValue);
		}		
		
		// Checked after the field loop, so with no method selected screenFields is empty and only
		// this alert appears.
		if (selectedPaymentMethod == null) {
			showAlert("Please select a payment method!");
			return;
		}
		getAppSharedData().getCurrentOrder().setPaymentMethod(selectedPaymentMethod);
		Intent myIntent = new Intent(this, OrderSumaryActivity.class);
		startActivity(myIntent);
	}	

	/**
	 * Clears the user values of the method being replaced, so they do not stay attached after a
	 * switch, then removes its rows and its box references.
	 */
	private void clearPaymentFields(){
		
		if (selectedPaymentMethod != null && selectedPaymentMethod.getPaymentInfoFields() != null) {
			for (PaymentFieldInfo fieldInfo : selectedPaymentMethod.getPaymentInfoFields()) {
				fieldInfo.setUserValue(null);
			}
		}

		selectedPaymentMethod = null;
		
		LinearLayout parentView= (LinearLayout) findViewById(R.id.payment_activity_paymentmethods_list);
		parentView.removeAllViews();
		
		this.screenFields.clear();
	}

	private void drawPaymentFields(PaymentMethod paymentMethod) {

		// Clearing first keeps screenFields holding only this method's boxes, which both
		// continueAction and the restore loop rely on.
		this.clearPaymentFields();
		selectedPaymentMethod = paymentMethod;
		
		// Payment info  fields

		LinearLayout parentView= (LinearLayout) findViewById(R.id.payment_activity_paymentmethods_list);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TextView label = null;
		TextView textBox = null;
		PaymentFieldInfo fieldInfo = null;

		if (paymentMethod.getPaymentInfoFields() != null
				&& paymentMethod.getPaymentInfoFields().size() > 0) {
			
			for (int idx = 0; idx < paymentMethod.getPaymentInfoFields().size(); idx++) {
				
				fieldInfo = paymentMethod
						.getPaymentInfoFields().get(idx);
				
				View vi;
				
				// Fields of type 5 get no row and never enter screenFields, so they are neither
				// validated nor given a user value.
				if (fieldInfo.getType() != 5) {
					if (fieldInfo.getType() == 4) {
						vi = inflater.inflate(
								R.layout.payment_activity_expirationdate_row,
								null);
					} else {
						vi = inflater.inflate(
								R.layout.payment_activity_textbox_row, null);
					}
					
					label = (TextView) vi
							.findViewById(R.id.payment_activity_row_text);
					label.setText(fieldInfo.getLabel());

					int maxSize; 
					// A missing or non-positive maximum becomes a 200-character limit.
					if (fieldInfo.getMaxSize() <= 0) {
						maxSize = 200;
					} else {
						maxSize = fieldInfo.getMaxSize();
					}

					textBox = (TextView) vi.findViewById(R.id.payment_activity_row_edittext);

					InputFilter[] FilterArray = new InputFilter[1];

					FilterArray[0] = new InputFilter.LengthFilter(maxSize); // set
																			// the
																			// input
																			// to
																			// the
																			// maximum
																			// length
					textBox.setFilters(FilterArray);

					if (fieldInfo.getType() == 2 || fieldInfo.getType() == 6){
						// Limits input to digits and also allows a sign and a decimal point.
						DigitsKeyListener MyDigitKeyListener = new DigitsKeyListener(true, true);
						textBox.setKeyListener(MyDigitKeyListener);	
					}
					
					if (fieldInfo.getType() == 3) {
						// This field is a hidden as a password
						textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
										
					if (fieldInfo.getType() == 5) {
						// This field is a MEMO.
					}

					// The tag lets continueAction get the field's rules and store its value from
					// the box alone.
					textBox.setTag(fieldInfo);
					
					screenFields.add(textBox);

					parentView.addView(vi);
				}
			}
		}
	}
	
	/**
	 * Clears the user values on the order's payment method fields when the screen is torn down.
	 */
	@Override
	protected void onDestroy() {
		
		// Remove in-memory values
		if (getAppSharedData().getCurrentOrder().getPaymentMethod() != null &&
				getAppSharedData().getCurrentOrder().getPaymentMethod().getPaymentInfoFields() != null){

			for (PaymentFieldInfo info: getAppSharedData().getCurrentOrder().getPaymentMethod().getPaymentInfoFields())
			{
				info.setUserValue(null);
			}
		}
		
		super.onDestroy();
	}
}
