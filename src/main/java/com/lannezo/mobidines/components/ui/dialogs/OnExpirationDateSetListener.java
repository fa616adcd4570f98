/*
 * A callback interface through which the month and year dialog hands back the chosen expiration
 * date.
 */
package com.lannezo.mobidines.components.ui.dialogs;

/**
 * Receives the month (1-12) and year picked in MonthYearDatePickerDialog.
 */
public interface OnExpirationDateSetListener {
	void onExpirationDateSet(int month, int year);
}
