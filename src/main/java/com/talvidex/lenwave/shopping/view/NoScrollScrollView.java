/*
 * A ScrollView that never scrolls on its own to bring a child's rectangle on screen.
 */
package com.talvidex.lenwave.shopping.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NoScrollScrollView extends ScrollView {

	public NoScrollScrollView(Context context) {
		super(context);
	}
	
	public NoScrollScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoScrollScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}
}
