/*
 * Shows a horizontally scrolling row of tabs, one per page of a ViewPager's adapter, labelled with
 * the page titles. setViewPager builds the tabs, colours the current one and registers a
 * page-change listener. After that, each tap or swipe recolours the titles and scrolls the row
 * until the chosen tab is fully shown. The Rect and Point fields are scratch space reused by each
 * scroll calculation.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;

public class TabsHistoryLayout extends HorizontalScrollView {

	private ViewPager viewPager;
	private LinearLayout tabContainer;
	private PagerAdapter adapter;
	private LayoutInflater inflater;
	private final Rect visibleRect = new Rect();
	private Rect globalRect = new Rect();
	private Point globalOffset	= new Point();

	public TabsHistoryLayout(Context context) {
		super(context);
		init(context, null);
	}

	public TabsHistoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TabsHistoryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		inflater = LayoutInflater.from(context);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.LEFT);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(params);
		tabContainer.setGravity(Gravity.CENTER);
		addView(tabContainer, params);
	}

	public void setViewPager(ViewPager viewPager) {
		// Tabs from an earlier call are removed only when an adapter was already set, so calling
		// this again rebuilds the row rather than appending to it.
		if (adapter != null) {
			tabContainer.removeAllViews();
		}
		this.viewPager = viewPager;
		this.adapter = viewPager.getAdapter();
		
		populateTabs();
		setItemSelected(viewPager.getCurrentItem());

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setItemSelected(position);
				scrollToTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int newState) {
			}
		});
		
	}

	private void populateTabs() {
		int count = (this.adapter != null) ? this.adapter.getCount() : 0;
		if (count <= 0){
			return;
		}
		for (int i = 0; i < count; i++) {
			View view = createTabView();
			final TextView tvText = (TextView) view.findViewById(R.id.tv_text);
			CharSequence title = this.adapter.getPageTitle(i);
			tvText.setText(title);
			View vSelector = view.findViewById(R.id.v_selector);
			// The selector view is hidden in every tab, so selection shows through text colour
			// alone.
			vSelector.setVisibility(GONE);
			// Index copied for the click listener, so tapping tab i switches the pager to page i.
			final int I = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(I);
                }
            });
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 17.0f);
			tabContainer.addView(view, llp);
		}
		requestLayout();
	}

	private View createTabView() {
		return inflater.inflate(R.layout.title_tab_item, null, false);
	}

	/**
	 * Colours the tab at position with the primary colour and all others grey; an out-of-range
	 * position leaves every tab grey.
	 */
	public void setItemSelected(int position){
		int count = tabContainer.getChildCount();
		View childAt;
		for (int i = 0; i < count; i++) {
			childAt = tabContainer.getChildAt(i);
			final TextView tvText = (TextView) childAt.findViewById(R.id.tv_text);
			if (i == position) {
				tvText.setTextColor(getResources().getColor(R.color.colorPrimary));
			}else {
				tvText.setTextColor(getResources().getColor(R.color.grey_c));
			}
		}
		postInvalidate();
	}

	private void scrollToTab(int tabIndex) {
		final View tabStrip = this.tabContainer.getChildAt(tabIndex);
		// The hit rectangle gives the tab's edges in the container's coordinates, which are the
		// scroll positions the branches below need.
		tabStrip.getHitRect(visibleRect);
		final int tabLeft = visibleRect.left;
		final int tabRight = visibleRect.right;
		// Fills globalOffset with where the tab's origin sits in the window; a negative x means
		// its left edge lies past the window's left edge.
		tabStrip.getGlobalVisibleRect(globalRect, globalOffset);
		// This call overwrites the hit rectangle with the tab's own visible part; the posted
		// runnables use the hit rectangle's edges saved before it.
		if(!tabStrip.getLocalVisibleRect(visibleRect)) {
			// 侧向一边被挤压
			TabsHistoryLayout.this.post(new Runnable() {
				@Override
				public void run() {
					// No part of the tab is visible, so its left edge becomes the scroll position;
					// posting queues the scroll on the UI thread after this callback returns.
					smoothScrollTo(tabLeft, 0);
				}
			});
		} else if(globalOffset.x < 0 && visibleRect.width() < tabStrip.getWidth()){
			// 左边被挤压
			TabsHistoryLayout.this.post(new Runnable() {
				@Override
				public void run() {
					// The tab is cut off on the left, so scrolling to its left edge shows all of
					// it.
					smoothScrollTo(tabLeft, 0);
				}
			});
		} else if(globalOffset.x > 0 && visibleRect.width() < tabStrip.getWidth()){
			//右边被挤压
			TabsHistoryLayout.this.post(new Runnable() {
				@Override
				public void run() {
					// The tab is cut off on the right, so the row scrolls until the tab's right
					// edge meets its own right edge; for example, tabRight 500 in a 360-wide row
					// scrolls to 140. A tab already fully visible matches no branch and nothing
					// scrolls.
					smoothScrollTo(tabRight - getWidth(), 0);
				}
			});
		}
	}

}
