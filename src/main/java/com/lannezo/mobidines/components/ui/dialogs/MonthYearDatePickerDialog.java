/*
 * Dialog for choosing a month and a year, with a month picker limited to 1–12 and a year picker
 * limited to 2011–2050, both preset from the constructor. Set reads both pickers, passes the
 * values to the listener and closes; Cancel only closes. setCurrentValue changes the preset and
 * both pickers.
 */
package com.lannezo.mobidines.components.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lannezo.mobidines.components.ui.NumberPicker;
import com.lannezo.mobidines.kudu.R;

public class MonthYearDatePickerDialog extends Dialog {
	/**
	 * Preset values copied into the pickers when onCreate builds the view.
	 */
	private int defaultMonth = 1;
	private int defaultYear = 2011;
	
	/**
	 * May be null; Set then just closes the dialog.
	 */
	private OnExpirationDateSetListener expirationPickerSetListener = null;

	// -----------------------------------------------------------------------------------------------
	//  Constructors
	// -----------------------------------------------------------------------------------------------
	public MonthYearDatePickerDialog(Context context, OnExpirationDateSetListener dateListener, int month, int year) 
	{
		super(context);
		defaultMonth = month;
		defaultYear = year;
		expirationPickerSetListener = dateListener;
	}

	
	// -----------------------------------------------------------------------------------------------
	//  Methods
	// -----------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove title bar from activity dialog
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Define the view of the dialog
		this.setContentView(R.layout.month_year_date_picker_dialog);
		
		setCancelable(true);
		
		// Set up the month and year pickers
		NumberPicker monthPicker = (NumberPicker)findViewById(R.id.month_year_date_picker_dialog_monthpicker);
		monthPicker.setRange(1, 12);
		monthPicker.setCurrent(defaultMonth);

		NumberPicker yearPicker = (NumberPicker)findViewById(R.id.month_year_date_picker_dialog_yearpicker);
		yearPicker.setRange(2011, 2050);
		yearPicker.setCurrent(defaultYear);
		
		// Define the action associated with the cancel button
		Button noButton = (Button)findViewById(R.id.month_year_date_picker_dialog_cancel_button);
		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MonthYearDatePickerDialog.this.dismiss();
			}
		});
		
		// Define the action associated with the set button
		Button yesButton = (Button)findViewById(R.id.month_year_date_picker_dialog_set_button);
		yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The pickers are looked up again at click time so the values read are the ones
				// showing when Set is pressed.
				NumberPicker monthPicker = (NumberPicker)findViewById(R.id.month_year_date_picker_dialog_monthpicker);
				int monthNumber = monthPicker.getCurrent();

				NumberPicker yearPicker = (NumberPicker)findViewById(R.id.month_year_date_picker_dialog_yearpicker);
				int yearNumber = yearPicker.getCurrent();

				if (expirationPickerSetListener != null) {
					expirationPickerSetListener.onExpirationDateSet(monthNumber, yearNumber);
				}


				MonthYearDatePickerDialog.this.dismiss();
			}
		});
	}
	
	

	/**
	 * Writes to the picker views directly, so it works only once onCreate has set the content
	 * view; the stored values also become the preset if the view is built later.
	 */
	public void setCurrentValue(int month, int year) {
		defaultMonth = month;
		defaultYear = year;

		NumberPicker monthPicker = (NumberPicker)findViewById(R.id.month_year_date_picker_dialog_monthpicker);
		monthPicker.setCurrent(defaultMonth);

		NumberPicker yearPicker = (NumberPicker)findViewById(R.id.month_year_date_picker_dialog_yearpicker);
		yearPicker.setCurrent(defaultYear);
	}
}
