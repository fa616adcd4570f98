/*
 * Adds nothing to LinearLayout beyond the constructor that layout inflation calls, giving the
 * balloon its own view type.
 */
package com.lannezo.mobidines.components.ui.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root view of layout map_balloon: the store name, address and select button shown over the map.
 */
public class MapBalloon extends LinearLayout {

	public MapBalloon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
