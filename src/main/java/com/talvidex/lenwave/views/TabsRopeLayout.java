/*
 * Shows one tab per page of a ViewPager's adapter in a horizontally scrolling row, with a selector
 * view visible only under the current page's tab. setViewPager, called once the pager has its
 * adapter, builds the tabs, marks the current page and installs a page-change listener. Taps only
 * call setCurrentItem. The listener then does the marking and scrolls the row so the chosen tab's
 * left edge lines up with the start of the view. Swipes and taps therefore take the same path.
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
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;

public class TabsRopeLayout extends HorizontalScrollView {
    private LinearLayout tabContainer;
    private LayoutInflater inflater;
    private PagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Scratch bounds shared by onPageSelected and its posted scroll. A second page change before
     * the post runs overwrites them, so the scroll goes to the newer tab.
     */
    private final Rect tabRect = new Rect();

    public TabsRopeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TabsRopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabsRopeLayout(Context context, AttributeSet attrs, int defStyle) {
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

    public void setViewPager(final ViewPager mViewPager) {
        // Tabs from an earlier pager are removed so child index i keeps matching adapter position
        // i. Without a previous adapter there were no tabs to remove.
        if (this.adapter != null) {
            tabContainer.removeAllViews();
        }

        viewPager = mViewPager;
        adapter = viewPager.getAdapter();
        populateTabs();
        setItemSelected(viewPager.getCurrentItem());
        // setOnPageChangeListener holds a single listener, so this replaces any listener set
        // earlier on the same pager.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setItemSelected(position);
                // getChildAt(position) relies on the tabs still matching the adapter. The posted
                // Runnable waits for pending layout before smoothScrollTo uses the rect's left
                // edge.
                tabContainer.getChildAt(position).getHitRect(tabRect);
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(tabRect.left, 0);
                    }
                });
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void populateTabs() {
        final int count = adapter != null ? adapter.getCount() : 0;
        // A null adapter or zero pages leaves the row empty.
        if (count <= 0) return;

        for (int i = 0; i < count; i++) {
            final View view = createTabView();
            final TextView tv = (TextView) view.findViewById(R.id.tv_text);
            tv.setText(adapter.getPageTitle(i));
            final int tapIndex = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No highlight or scroll happens here. onPageSelected handles both once the
                    // pager changes page, and it does not fire when the tapped tab is already
                    // current.
                    viewPager.setCurrentItem(tapIndex);
                }
            });

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            tabContainer.addView(view, params);
        }
        requestLayout();
    }

    private View createTabView() {
        return inflater.inflate(R.layout.rope_tab_item, null, false);
    }

    public void setItemSelected(int position) {
        final int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = tabContainer.getChildAt(i);
            // GONE rather than INVISIBLE also removes the selector from layout in unselected tabs.
            view.findViewById(R.id.v_selector).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        postInvalidate();
    }


}
