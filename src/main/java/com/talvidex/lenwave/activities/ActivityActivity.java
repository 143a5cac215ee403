/*
 * Hosts two swipeable pages, a same-city page and a HuiActivity page, under a toolbar tab strip,
 * and passes results of started activities on to them. onCreate sets up the toolbar, loads the
 * signed-in user, finds the pager and then builds the adapter. The user must be loaded before the
 * fragments are created, and the tab strip must be found before the pager is attached to it.
 * onActivityResult reaches the pages by position, so loadData must already have run.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.entities.CityEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.fragments.AbstractFragment;
import com.talvidex.lenwave.fragments.HuiActivityFragment;
import com.talvidex.lenwave.fragments.SameCityFragment;
import com.talvidex.lenwave.views.TabsScaleLayout;
import com.talvidex.lenwave.views.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityActivity extends BaseActivity {

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private UserEntity user;
    private TabsScaleLayout tabsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);

        setupToolbar();

        loadUser();

        initViews();

        loadData();
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        setTitle(R.string.activity);
        getToolbarHelper().setRightIcon(R.mipmap.ico_my_activity);
        getToolbarHelper().showTabs();
        tabsLayout = (TabsScaleLayout) getToolbarHelper().findView(R.id.tabs);

        // The new wrap-content params with a 10-pixel top margin replace the right icon's previous
        // params entirely, so any layout rules those params held are dropped.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 0, 0);
        getToolbarHelper().findView(R.id.right_button_icon).setLayoutParams(layoutParams);
    }


    @Override
    protected void loadData() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getResources(), createFragments());

        viewPager.setAdapter(pagerAdapter);
        tabsLayout.setViewPager(viewPager);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * The toolbar's left-click callback opens MyActivityActivity.
     */
    @Override
    public void onLeftClick() {
        startActivity(new Intent(this, MyActivityActivity.class));
    }

    private List<AbstractFragment> createFragments() {
        List<AbstractFragment> fragments = new ArrayList<AbstractFragment>();
        // List order sets the tab positions, with the same-city page at index 0 and the
        // HuiActivity page at index 1, and both pages receive the same user object.
        Collections.addAll(fragments, SameCityFragment.newInstance(user), HuiActivityFragment.newInstance(user));
        return fragments;
    }

    private void loadUser() {
        user = AuthSession.getUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pagerAdapter is assigned in loadData during onCreate. These casts rely on the fragment
        // order from createFragments.
        SameCityFragment sameCityFragment = (SameCityFragment) pagerAdapter.getFragment(0);
        HuiActivityFragment huiActivityFragment = (HuiActivityFragment) pagerAdapter.getFragment(1);

        if (resultCode == RESULT_OK) {
            // An OK result for request code 6167 reloads both pages.
            if (requestCode == 6167) {

                sameCityFragment.refreshList();
                huiActivityFragment.refresh();
            } else if (requestCode == SameCityFragment.CITY_REQUEST_CODE) {
                // An OK CITY_REQUEST_CODE result changes the same-city page only when the intent
                // carries a CityEntity under the "city" extra; a missing intent or extra is
                // ignored.
                if (data != null) {
                    CityEntity city = (CityEntity) data.getSerializableExtra("city");
                    if (city != null) {
                        sameCityFragment.onCityChanged(city);
                    }
                }
            }
        }

        // The base class is called for every result, OK or not, after the pages have been updated.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
