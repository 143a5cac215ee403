/*
 * Shows the user's orders as three swipeable pages: pending payment, pending shipment and shipped.
 * Each page is a fragment, and a row of material tabs mirrors the pages. onCreate binds the views
 * and sets the toolbar. It then fills tabItems with fragment and title pairs, and loadData builds
 * one tab per adapter page. Tab taps move the pager, and pager swipes select the tab, so the two
 * stay in step. The incoming orderStatus extra decides which tab starts selected.
 */
package com.talvidex.lenwave.shopping.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BaseActivity;
import com.talvidex.lenwave.fragments.OrderPendingPayFragment;
import com.talvidex.lenwave.fragments.OrderPendingShipFragment;
import com.talvidex.lenwave.fragments.OrderShippedFragment;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity implements MaterialTabListener {

    private ViewPager viewPager;
    private MaterialTabHost tabHost;
    private OrderPagerAdapter pagerAdapter;
    /**
     * Ordered list of pages; index i gives both the i-th pager page and the i-th tab, so tab
     * positions and page positions always match.
     */
    private List<TabItem2> tabItems = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        initViews();
        // createTabItems must fill tabItems before loadData, because the adapter's page count is
        // tabItems.size(); in the other order no tabs or pages would be built.
        setupToolbar();
        createTabItems();
        loadData();
    }

    @Override protected void loadData() {
        super.loadData();
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        // One tab per page, titled by getPageTitle; this activity is each tab's listener, so
        // tapping tab i reaches onTabSelected and moves the pager to page i.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            MaterialTab tab =
                    tabHost.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this);

            View tabView = tab.getView();
            // Every tab's view with id reveal is hidden here, so no tab shows that marker when the
            // screen opens.
            View redDot = tabView.findViewById(R.id.reveal);
            redDot.setVisibility(View.GONE);

            tabHost.addTab(
                    tab);
        }
        viewPager.setAdapter(pagerAdapter);
        // Swiping the pager selects the matching tab; together with onTabSelected this keeps both
        // widgets in sync in either direction.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });

        // A missing extra defaults to 0 and falls to the else branch, opening the first tab; for
        // example, orderStatus 16 selects tab 2, the shipped page.
        int orderStatus = getIntent().getIntExtra("orderStatus", 0);
        // With only three pages, a limit of 4 keeps every page alive once created, so none is torn
        // down when swiped away.
        viewPager.setOffscreenPageLimit(4);
        //等待支付、待发货、已配送到用户3个tab
        if (1 == orderStatus) {//1-等待买家付款
            tabHost.setSelectedNavigationItem(0);
        } else if (2 == orderStatus) {//2-等待卖家发货
            tabHost.setSelectedNavigationItem(1);
        } else if (16 == orderStatus) {//16-配送到用户
            tabHost.setSelectedNavigationItem(2);
        } else {
            tabHost.setSelectedNavigationItem(0);
        }
    }

    @Override protected void initViews() {
        super.initViews();
        tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(R.string.orders);
    }

    private void createTabItems() {
        tabItems.add(new TabItem2(new OrderPendingPayFragment(), getString(R.string.pending_pay)));
        tabItems.add(new TabItem2(new OrderPendingShipFragment(), getString(R.string.pending_ship)));
        tabItems.add(new TabItem2(new OrderShippedFragment(), getString(R.string.shipped)));
    }

    @Override public void onTabSelected(MaterialTab tab) {
        // Tab positions equal page indexes because both are built from tabItems in the same order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override public void onTabReselected(MaterialTab tab) {

    }

    @Override public void onTabUnselected(MaterialTab tab) {

    }

    /**
     * Serves the prebuilt fragments from tabItems; FragmentPagerAdapter calls getItem only when
     * the fragment for a page is not already held by the fragment manager.
     */
    private class OrderPagerAdapter extends FragmentPagerAdapter {
        FragmentManager fragmentManager;

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * Returns the fragment instances created in createTabItems instead of building new ones.
         */
        @Override public Fragment getItem(int position) {
            return tabItems.get(position).fragment;
        }

        @Override public int getCount() {
            return tabItems.size();
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            // A page view belongs to a fragment when it is that fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        @Override public CharSequence getPageTitle(int position) {

            return tabItems.get(position).title;
        }

        @Override public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed on notifyDataSetChanged,
            // so pages are rebuilt rather than kept in place.
            return POSITION_NONE;
        }
    }

    /**
     * Pairs a page fragment with the title shown on its tab.
     */
    private class TabItem2 {
        private Fragment fragment;
        private String title;

        public TabItem2(Fragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }
}
