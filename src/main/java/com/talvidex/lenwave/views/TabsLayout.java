/*
 * Shows a horizontally scrolling row of tabs, one per page of a ViewPager's adapter, with page
 * titles as labels and a selector view in each tab. setViewPager builds the tabs and registers a
 * page-change listener. On each page change the listener colours the chosen tab's selector with
 * the accent colour, makes the others transparent, and scrolls the row so that tab's left edge
 * sits at the start.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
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

public class TabsLayout extends HorizontalScrollView {

	private ViewPager viewPager;
	private LinearLayout tabContainer;
	private PagerAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Shared by the page-change callback and the runnable it posts; the posted scroll reads the
	 * left edge when it runs.
	 */
	private final Rect visibleRect = new Rect();

	public TabsLayout(Context context) {
		super(context);
		init(context, null);
	}

	public TabsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TabsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		inflater = LayoutInflater.from(context);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(params);
		tabContainer.setGravity(Gravity.CENTER);
		addView(tabContainer, params);
	}

	public void setViewPager(ViewPager viewPager) {
		// Earlier tabs are cleared only if an adapter was set, so a second call rebuilds the row.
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
				// The hit rectangle gives the tab's position inside the container, which is the
				// scroll offset that puts the tab at the row's left edge.
				tabContainer.getChildAt(position).getHitRect(visibleRect);
				TabsLayout.this.post(new Runnable() {
					@Override
					public void run() {
						// Posted so the scroll runs on the UI thread after this callback returns;
						// every selection scrolls, even to a tab already in view.
						TabsLayout.this.smoothScrollTo(visibleRect.left, 0);
					}
				});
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
		// No adapter or zero pages leave the row empty.
		int count = (this.adapter != null) ? this.adapter.getCount() : 0;
		if (count <= 0){
			return;
		}
		for (int i = 0; i < count; i++) {
			View view = createTabView();
			final TextView tvText = (TextView) view.findViewById(R.id.tv_text);
			CharSequence title = this.adapter.getPageTitle(i);
			tvText.setText(title);
			// Index captured for the click listener, so tapping tab i selects page i.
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
		return inflater.inflate(R.layout.view_tab_item, null, false);
	}

	/**
	 * Only the selector of the tab at position gets the accent colour; an out-of-range position
	 * leaves all selectors transparent.
	 */
	public void setItemSelected(int position){
		int count = tabContainer.getChildCount();
		View childAt;
		for (int i = 0; i < count; i++) {
			childAt = tabContainer.getChildAt(i);
			View vSelector = childAt.findViewById(R.id.v_selector);
			if (i == position) {
				vSelector.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
			}else {
				vSelector.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
			}
		}
		postInvalidate();
	}

}
