/*
 * Builds a tabbed video-highlights screen from catalogs loaded by VideoPresenter. onCreate binds
 * the views and toolbar, creates the presenter and asks it for catalogs. Its showTabs callback
 * copies the tabs and builds the ViewPager with one VideoHighLightFragment per tab, linked to the
 * TabLayout. The pager is built only on the first non-null tab list. Error text from the presenter
 * is shown as a toast.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.TabEntity;
import com.talvidex.lenwave.fragments.AbstractFragment;
import com.talvidex.lenwave.fragments.VideoHighLightFragment;
import com.talvidex.lenwave.presenter.VideoPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoHighLightsActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Filled by showTabs and read by createFragments in the same order.
     */
    private List<TabEntity> tabs = new ArrayList<>();
    private VideoPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_high_light);
        initViews();
        initToolbar();
        initPresenter();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        presenter.loadCatalogs();
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findView(R.id.viewPager);
        tabLayout = (TabLayout) findView(R.id.v_tabs);
    }

    private void setupPager() {
        // Later showTabs calls refill tabs but keep the existing adapter and fragments.
        if(pagerAdapter == null){
            pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getResources(), createFragments());
            viewPager.setAdapter(pagerAdapter);
            // Keeps up to four pages on each side of the current page alive.
            viewPager.setOffscreenPageLimit(4);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Selecting a tab moves the pager to that position.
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

    private List<AbstractFragment> createFragments() {
        List<AbstractFragment> result = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            // Each tab's id and title go into its own fragment, in tab order.
            result.add(VideoHighLightFragment.newInstance(tabs.get(i).getId(), tabs.get(i).getTitle()));
        }
        return result;
    }

    private void initToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(R.string.wonderful_highlights);
    }

    private void initPresenter() {
        presenter = new VideoPresenter(this, new VideoPresenter.VideoView2() {
            @Override
            public void showTabs(List<TabEntity> data) {
                // A null list is ignored, so any tabs already shown stay.
                if (data != null) {
                    tabs.clear();
                    tabs.addAll(data);
                    setupPager();
                }
            }

            @Override
            public void showTabsError(String result) {
                // Empty error text shows no toast.
                if (Validator.isEmpty(result)) {
                    return;
                }
                ToastUtil.showToast(result);
            }
        });
    }
}
