/*
 * A horizontal bar of TabItem children. Tabs share the width equally and report clicks by their
 * current index. Selecting a tab updates every child's selected state and tells the listener only
 * when the index changes. It also draws a thin line along its top edge.
 */
package com.talvidex.lenwave.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 底部Tab栏控件
 * @See TabItem 
 */
public class TabControl extends LinearLayout {
	private TabItem selectedTab;
	/**
	 * Starts at -1, meaning no tab is selected.
	 */
	private int selectedIndex = -1;
	private OnTabControlListener listener;
	private Paint dividerPaint = new Paint();
	private int dividerColor = Color.parseColor("#e1e1e2");
	public TabControl(Context context) {
		super(context);
		initView();
	}
	public TabControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	public TabControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		// Software rendering is used here so that the shadow layer set in onDraw is drawn on the
		// line.
		this.setLayerType(LAYER_TYPE_SOFTWARE, null);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 56));
		// A background also lets this ViewGroup run onDraw; without one, the default will-not-draw
		// flag skips the divider.
		this.setBackgroundColor(Color.WHITE);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.requestLayout();
	}
	
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if(child instanceof TabItem){
			// Zero width with weight 1 splits the width evenly: four tabs in 1080 px get 270 px
			// each.
			child.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			((TabItem)child).setGravity(Gravity.CENTER);
			child.requestLayout();
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is looked up at click time, so it follows the tab's current
					// position among the children.
					setSelectedTab(indexOfChild(v));
				}
			});
		}
	}
	
	/**
	 * 选中TabItem
	 * @param index
	 */
	public void setSelectedTab(int index){
		// Stays -1 if index matches no child, so setSelectedTab(5) with three tabs clears every
		// tab.
		int sn = -1;
		for (int i=0;i<getChildCount();i++){
			// Each child is cast to TabItem, so every child of this bar must be a TabItem.
			TabItem child = (TabItem) getChildAt(i);
			child.setSelected(index == i);
			if(index == i){
				this.selectedTab = child;
				this.selectedTab.setSelected(true);
				sn = index;
			}
		}
		// The listener fires only on a change. From index 0, setSelectedTab(2) reports 2, and
		// calling it again reports nothing. If a tab was selected, an out-of-range index reports
		// -1.
		if(selectedIndex != sn){
			selectedIndex = sn;
			if(listener != null) listener.onTabSelected(selectedIndex);
		}
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public OnTabControlListener getOnTabControlListener() {
		return listener;
	}
	
	public void setOnTabControlListener(OnTabControlListener listener){
		this.listener = listener;
	}
	
	public TabItem getTabAt(int index){
		// Returns the child at that position as a TabItem, in the same order setSelectedTab uses.
		return (TabItem) getChildAt(index);
	}
	
	public int getDividerColor() {
		return dividerColor;
	}
	
	public void setDividerColor(int dividerColor) {
		// Takes effect on the next draw; this setter does not invalidate the view.
		this.dividerColor = dividerColor;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//绘制顶部分隔线
		dividerPaint.setStyle(Style.STROKE);
		dividerPaint.setColor(dividerColor);
		dividerPaint.setStrokeWidth(3.0f);
		dividerPaint.setShadowLayer(3.0f, 0, 0, dividerColor);
		// Draws a 3 px stroke with a matching shadow along y = 0, across the full width.
		canvas.drawLine(0, 0, getWidth(), 0, dividerPaint);
	}
	
	public interface OnTabControlListener{
		void onTabSelected(int index);
	}
}
