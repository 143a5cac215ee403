/*
 * Shows movement history in a pager that holds a single pedometer history page with swiping turned
 * off. onCreate sets up the toolbar with a share icon and reads the starting tab from the intent,
 * then finds the views, builds the pager and sets the title. The share icon asks the page at that
 * tab to share today's data.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.fragments.AbstractFragment;
import com.talvidex.lenwave.fragments.PedometerHistoryFragment;
import com.talvidex.lenwave.views.NoScrollViewPager;
import com.talvidex.lenwave.views.TabsLayoutNoScrollViewPager;
import com.talvidex.lenwave.views.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MovementHistoryActivity extends BaseActivity{

    private int tabPosition = 0;
    private ViewPagerAdapter pagerAdapter;
    private NoScrollViewPager viewPager;
    private TabsLayoutNoScrollViewPager tabsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_history);

        initToolbar(R.id.bar);
        getToolbarHelper().setActionIcon(R.mipmap.ab_share);

        // Defaults to 0. With one page only 0 names an existing page, and onRightClick later reads
        // the same index.
        tabPosition = getIntent().getIntExtra("tabPosition", 0);
        initViews();
        setupPager();
        loadData();
    }

    @Override
    protected void loadData() {
        getToolbarHelper().setTitleText(R.string.movement_title);
    }

    @Override
    protected void initViews() {
        this.viewPager = (NoScrollViewPager) findViewById(R.id.mViewPager);
        tabsLayout = (TabsLayoutNoScrollViewPager) findViewById(R.id.h_tabs);
    }

    private void setupPager() {
        this.pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                getResources(), createFragments());
        this.viewPager.setAdapter(this.pagerAdapter);
        // Swiping is off, so the page changes only through setCurrentItem.
        this.viewPager.setNoScroll(true);
        this.viewPager.setCurrentItem(tabPosition);
    }

    private List<AbstractFragment> createFragments() {
        List<AbstractFragment> fragments = new ArrayList<>();

        //add all fragments
        ArrayList<PedometerHistoryFragment> pages = new ArrayList<PedometerHistoryFragment>(Arrays.asList(
                PedometerHistoryFragment.newInstance()));
        Collections.addAll(fragments, pages.toArray(new PedometerHistoryFragment[0]));
        return fragments;
    }

    /**
     * The cast holds because createFragments adds only PedometerHistoryFragment pages.
     */
    @Override
    public void onRightClick() {
        super.onRightClick();
        ((PedometerHistoryFragment) pagerAdapter.getFragment(tabPosition)).shareToday();
    }
}
