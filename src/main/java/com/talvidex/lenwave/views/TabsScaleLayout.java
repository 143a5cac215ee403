/*
 * Renders a ViewPager's page titles as a horizontally scrolling row of tabs on the primary-color
 * background. It highlights the current page's tab and reports taps and double taps to an optional
 * OnTabTapListener. setViewPager builds the tabs from the pager's adapter, marks the current page,
 * and installs a page-change listener that re-marks and scrolls the row whenever the page changes.
 * Each tab's title is a TapTextView whose gesture handling separates two cases. A single tap
 * switches the page and then reports onTabClick. A double tap reports only onTabDoubleTap, without
 * moving the pager.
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

import com.talvidex.lenwave.R;

public class TabsScaleLayout extends HorizontalScrollView {
    private LinearLayout tabContainer;
    private LayoutInflater inflater;
    private PagerAdapter adapter;
    private ViewPager viewPager;
    private final Rect tabRect = new Rect();
    /**
     * Optional. When it is null, taps still switch pages but nothing is reported.
     */
    private OnTabTapListener listener;

    public TabsScaleLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TabsScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabsScaleLayout(Context context, AttributeSet attrs, int defStyle) {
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
        tabContainer.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        addView(tabContainer, layoutParams);
    }

    public void setViewPager(final ViewPager mViewPager) {
        // Previous tabs are cleared so child index i keeps matching adapter position i.
        if (this.adapter != null) {
            tabContainer.removeAllViews();
        }

        viewPager = mViewPager;
        adapter = viewPager.getAdapter();
        populateTabs();
        setItemSelected(viewPager.getCurrentItem());
        // This replaces any page-change listener set earlier on the same pager, since
        // setOnPageChangeListener holds only one.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setItemSelected(position);
                // The bounds are read now, and the scroll is posted so smoothScrollTo runs after
                // pending layout has placed the tab.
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
        // A null adapter or zero pages adds no tabs.
        if (count <= 0) return;

        for (int i = 0; i < count; i++) {
            final View view = createTabView();
            TapTextView tv = (TapTextView) view.findViewById(R.id.tv_text);
            // A tab layout without a tv_text view is still added, but it shows no title and reacts
            // to no taps.
            if (tv != null) {
                tv.setText(adapter.getPageTitle(i));
                tv.setTextColor(getResources().getColor(R.color.white));
                final int tapIndex = i;
                // listener is read when a tap fires, not when the tab is built, so
                // setOnTapLinstenner works before or after setViewPager.
                tv.setOnTapClickListener(new TapTextView.OnTapClickListener() {
                    @Override
                    public void onDoubleTap(View v) {
                        if (listener != null) {
                            listener.onTabDoubleTap(tapIndex);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        //点击切换页数
                        viewPager.setCurrentItem(tapIndex);
                        // This is reported after setCurrentItem. When the page actually changed,
                        // onPageSelected has already updated the highlight by this point.
                        if (listener != null) {
                            listener.onTabClick(tapIndex);
                        }
                    }
                });
            }

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            tabContainer.addView(view, params);
        }
        requestLayout();
    }

    private View createTabView() {
        return inflater.inflate(R.layout.title_tab_item, null, false);
    }

    public void setItemSelected(int position) {
        final int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = tabContainer.getChildAt(i);
            view.findViewById(R.id.v_selector).setBackgroundColor(getContext().getResources().getColor(i == position ? R.color.colorAccent : R.color.transparent));
            // Besides the selector color, the whole tab's selected state is set, so any
            // selected-state drawables or colors in the tab layout follow the current page.
            view.setSelected(i == position);
        }
        postInvalidate();
    }

    public void setOnTapLinstenner(OnTabTapListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the adapter position of the tapped tab.
     */
    public interface OnTabTapListener {
        void onTabDoubleTap(int position);

        void onTabClick(int position);
    }
}
