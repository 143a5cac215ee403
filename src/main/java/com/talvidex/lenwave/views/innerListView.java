/*
 * Lets a ListView nested in a ScrollView control whether the outer ScrollView may take touch
 * events. It does this by calling requestDisallowInterceptTouchEvent on the view given to
 * setParentScrollView, which must be set before any touch arrives.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

public class innerListView extends ListView {
	private boolean touchEnabled = true;
	private ScrollView parentScrollView;

	public innerListView(Context context) {
		super(context);
	}

	public innerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public innerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// The cases fall through. A press while touchEnabled is false stops the parent from
		// intercepting, and press, move and release all clear touchEnabled; release and cancel
		// give scrolling back to the parent. So the first press after construction or after
		// setParentTouch(true) leaves the parent free, while later presses block it.
		case MotionEvent.ACTION_DOWN:
			if (!touchEnabled)
				setParentScrollAble(false);
		case MotionEvent.ACTION_MOVE:
			touchEnabled = false;
			break;
		case MotionEvent.ACTION_UP:
			touchEnabled = false;
		case MotionEvent.ACTION_CANCEL:
			touchEnabled = false;
			setParentScrollAble(true);
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void setParentScrollAble(boolean flag) {
		parentScrollView.requestDisallowInterceptTouchEvent(!flag);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setParentScrollView(ScrollView sv) {
		this.parentScrollView = sv;
	}

	public void setParentTouch(boolean flag) {
		setParentScrollAble(flag);
		this.touchEnabled = flag;
	}
}
