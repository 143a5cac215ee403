/*
 * Tabbed sports-history screen. It builds one fragment per available source: pedometer if the
 * phone has a step counter, general sports always, and one fragment for each device type the user
 * owns. The fragments are placed in a ViewPager linked to a TabLayout in the toolbar. The "tag"
 * extra selects the first tab by title. Tab text is mapped back to a numeric device type, which
 * both controls the toolbar button's visibility and is passed to InningStatisticsActivity.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.DeviceUtils;
import com.talvidex.lenwave.fragments.AbstractFragment;
import com.talvidex.lenwave.fragments.BadmintonHistoryFragment;
import com.talvidex.lenwave.fragments.PedometerHistoryFragment2;
import com.talvidex.lenwave.fragments.PingPangHistoryFragment;
import com.talvidex.lenwave.fragments.RopeSkippingHistoryFragment;
import com.talvidex.lenwave.fragments.SpeedBallHistoryFragment;
import com.talvidex.lenwave.fragments.SportsHistoryFragment;
import com.talvidex.lenwave.fragments.TennisHistoryFragment;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BigHistoryActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. initViews finds viewPager, and setupToolbar sets tabLayout. Both must
        // exist before setupViewPager uses them, and loadData needs the adapter that
        // setupViewPager creates.
        setContentView(R.layout.activity_big_history);

        initViews();
        setupToolbar();

        setupViewPager();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = findView(R.id.viewPager);
    }

    @Override
    protected void loadData() {
        super.loadData();
        String tag = getIntent().getStringExtra("tag");
        viewPager.setCurrentItem(findTabPosition(tag));
    }

    private void setupViewPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getResources(), buildFragments());
            viewPager.setAdapter(pagerAdapter);
            //预加载
            viewPager.setOffscreenPageLimit(8);

            // Example: no step counter and no owned devices leaves a single sports tab, so tabs
            // are fixed; four or more tabs scroll.
            if (pagerAdapter.getCount() > 2) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }

            tabLayout.setupWithViewPager(viewPager);
            // Selecting a tab moves the pager in this listener, besides updating the toolbar
            // button.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    updateToolbar(tab);
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    /**
     * Device codes queried here are 2 rope skipping, 1 badminton, 5 speed ball, 3 ping pong and 4
     * tennis. Tab order follows this insertion order, not the codes.
     */
    private List<AbstractFragment> buildFragments() {
        List<AbstractFragment> fragments = new ArrayList<>();

        if (DeviceUtils.hasStepCounter(this)) {
            fragments.add(PedometerHistoryFragment2.newInstance());
        }
        fragments.add(SportsHistoryFragment.newInstance());

        if (MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 2) != null) {
            fragments.add(RopeSkippingHistoryFragment.newInstance());
        }
        if (MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 1) != null) {
            fragments.add(BadmintonHistoryFragment.newInstance());
        }
        if (MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 5) != null) {
            fragments.add(SpeedBallHistoryFragment.newInstance());
        }
        if (MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 3) != null) {
            fragments.add(PingPangHistoryFragment.newInstance());
        }
        if (MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 4) != null) {
            fragments.add(TennisHistoryFragment.newInstance());
        }

        return fragments;
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().hideTitle();
        getToolbarHelper().showTabs();
        tabLayout = (TabLayout) getToolbarHelper().getChildView(R.id.tab);
        getToolbarHelper().setRightIcon(R.mipmap.icon_statistics);
    }

    /**
     * Matches the tag against each fragment's localized title. An empty tag or no match gives 0,
     * the first tab.
     */
    private int findTabPosition(String tag) {
        if (Validator.isEmpty(tag)) return 0;

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            String title = pagerAdapter.getFragment(i).getTitle(getResources()).toString();
            if (title.equals(tag)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();
        Intent intent = new Intent(this, InningStatisticsActivity.class);
        // The device type comes from the currently selected tab's text, not from its position.
        intent.putExtra("deviceType",getDeviceType(tabLayout.getTabAt(tabLayout.getSelectedTabPosition())));
        startActivity(intent);
    }

    /**
     * Maps by localized text, so it depends on the tab title equalling these strings exactly. Ping
     * pong, tennis and any unmatched title all give -2.
     */
    private int getDeviceType(TabLayout.Tab tab) {
        String tag = String.valueOf(tab.getText());

        if (tag.equals(getString(R.string.badminton))) {
            return 1;//羽毛球
        } else if (tag.equals(getString(R.string.rope_skipping))) {
            return 2;//跳绳
        } else if (tag.equals(getString(R.string.string_speed_ball))) {
            return 5;//三色球
        } else if (tag.equals(getString(R.string.sports))) {
            return 0;//体育
        } else if (tag.equals(getString(R.string.pedometer))) {
            return -1;//计步
        } else {
            return -2;//乒乓球和网球
        }
    }

    private void updateToolbar(TabLayout.Tab tab) {
        int type = getDeviceType(tab);

        // -2 is the only value getDeviceType returns outside -1..5, so the right button is hidden
        // only on ping pong, tennis or unmatched tabs.
        if (type >= -1 && type <= 5) {
            getToolbarHelper().setRightIcon(R.mipmap.icon_statistics);
            getToolbarHelper().getChildView(R.id.right_button).setVisibility(View.VISIBLE);
        } else {
            getToolbarHelper().getChildView(R.id.right_button).setVisibility(View.GONE);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
