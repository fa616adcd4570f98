/*
 * Draws a rounded, partly transparent black rectangle the size of the view, then lets LinearLayout
 * draw the children on top of it.
 */
package com.lannezo.mobidines.components.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that paints a translucent dark rounded background behind its children.
 */
public class TransparentPanel extends LinearLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Alpha 160 of 255 is about 63% opaque, so whatever lies behind the panel shows through.
		paint.setARGB(160, 0, 0, 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing before super.dispatchDraw puts the rectangle under the children. Both corner
		// radii are 5 pixels, and a new RectF matches the current size on each draw.
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 5, 5, paint);
		super.dispatchDraw(canvas);
	}
}
