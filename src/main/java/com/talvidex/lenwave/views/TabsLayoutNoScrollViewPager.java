/*
 * Builds a horizontally scrolling strip of tabs, one per page of a NoScrollViewPager's adapter,
 * and keeps one tab highlighted. setViewPager must be called after the pager has its adapter. It
 * reads the adapter, inflates one tab per page into a single LinearLayout, then highlights the
 * pager's current page. A tab tap is the only path in this class that moves the pager. The tap
 * then highlights that tab and scrolls the strip so the tab's left edge sits at the start of the
 * view. No page-change listener is attached, so a page change made elsewhere shows on the strip
 * only if setItemSelected is called.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;

public class TabsLayoutNoScrollViewPager extends HorizontalScrollView {
    private LinearLayout tabContainer;
    private LayoutInflater inflater;
    private PagerAdapter adapter;
    private NoScrollViewPager viewPager;
    /**
     * Reused for every tap-driven scroll so no Rect is allocated per tap. It holds the tapped
     * tab's bounds in tabContainer coordinates, and tabContainer is the scroll view's only child.
     */
    private final Rect tabRect = new Rect();

    public TabsLayoutNoScrollViewPager(Context context) {
        super(context);
        init(context, null);
    }

    public TabsLayoutNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabsLayoutNoScrollViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        inflater = LayoutInflater.from(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(layoutParams);
        tabContainer.setGravity(Gravity.CENTER);
        addView(tabContainer, layoutParams);
    }

    public void setViewPager(final NoScrollViewPager mViewPager) {
        // Old tabs are dropped so that child index i keeps matching adapter position i. When no
        // adapter was held before, no tabs were added either.
        if (this.adapter != null) {
            tabContainer.removeAllViews();
        }

        viewPager = mViewPager;
        adapter = viewPager.getAdapter();
        populateTabs();
        setItemSelected(viewPager.getCurrentItem());
    }

    private void populateTabs() {
        final int count = adapter != null ? adapter.getCount() : 0;
        // A null adapter or an adapter with zero pages leaves the strip empty.
        if (count <= 0) return;

        for (int i = 0; i < count; i++) {
            final View view = createTabView();
            final TextView tv = (TextView) view.findViewById(R.id.tv_text);
            tv.setText(adapter.getPageTitle(i));
            final int tapIndex = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager moves first, then the strip highlights and scrolls to the same
                    // index.
                    viewPager.setCurrentItem(tapIndex);
                    scrollToTab(tapIndex);
                }
            });

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            tabContainer.addView(view, params);
        }
        requestLayout();
    }

    private View createTabView() {
        return inflater.inflate(R.layout.view_tab_item, null, false);
    }

    public void setItemSelected(int position) {
        final int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = tabContainer.getChildAt(i);
            // Child i is taken to be the tab for page i. A position outside 0..count-1 clears
            // every highlight.
            view.findViewById(R.id.v_selector).setBackgroundColor(getContext().getResources().getColor(i == position ? R.color.colorAccent : R.color.transparent));
        }
        postInvalidate();
    }

    private void scrollToTab(final int index) {
        setItemSelected(index);
        // getHitRect fills tabRect relative to tabContainer. The scroll is posted so it runs after
        // the current event and any pending layout.
        tabContainer.getChildAt(index).getHitRect(tabRect);
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(tabRect.left, 0);
            }
        });
    }
}
