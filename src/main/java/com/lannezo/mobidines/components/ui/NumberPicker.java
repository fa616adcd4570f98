/*
 * A subclass of the platform NumberPicker that exposes the min, max and value properties as
 * setRange, setCurrent and getCurrent.
 */
package com.lannezo.mobidines.components.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform NumberPicker under the names MonthYearDatePickerDialog uses.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRange(int min, int max) {
		setMinValue(min);
		setMaxValue(max);
	}

	/** Values outside the range are clamped to it (the platform picker would wrap them). */
	public void setCurrent(int current) {
		// Example: with range 1 to 12, setCurrent(15) gives 12 and setCurrent(0) gives 1.
		setValue(Math.max(getMinValue(), Math.min(getMaxValue(), current)));
	}

	public int getCurrent() {
		return getValue();
	}
}
