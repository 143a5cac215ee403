/*
 * Shows history as three swipeable pages, built from the count, duration and calories fragments,
 * under tabs in the toolbar. A row of indicator dots follows the selected page. The toolbar's
 * right icon shares a screenshot of the screen; after a completed share the share is reported, and
 * any positive reward count appears in a toast.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.fragments.AbstractFragment;
import com.talvidex.lenwave.fragments.HistoryCaloriesFragment;
import com.talvidex.lenwave.fragments.HistoryCountFragment;
import com.talvidex.lenwave.fragments.HistoryDurationFragment;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.TabsScaleLayout;
import com.talvidex.lenwave.views.ViewPagerAdapter;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GenerationHistoryActivity extends BaseActivity {

    private TabsScaleLayout tabsLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private LinearLayout tipsLayout;

    /**
     * 切换指示点
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generation_history);
        setupToolbar();
        initViews();
        loadData();
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        setTitle(R.string.history);
        getToolbarHelper().setRightIcon(R.mipmap.ab_share);
        getToolbarHelper().showCustomView();
        getToolbarHelper().hideTitle();
        tabsLayout = (TabsScaleLayout) getToolbarHelper().findView(R.id.tabs);
    }

    @Override
    protected void loadData() {
        // The adapter must be set before the tabs are bound to the pager. The listener is removed
        // before being added so a repeated loadData does not register it twice.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getResources(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        tabsLayout.setViewPager(viewPager);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tipsLayout = (LinearLayout) findViewById(R.id.tips);
    }

    /**
     * Page order is count, duration, calories, and a page's index is the index of its dot in
     * tipsLayout.
     */
    private List<AbstractFragment> createFragments() {

        List<AbstractFragment> fragments = new ArrayList<>();

        HistoryCountFragment countFragment = HistoryCountFragment.newInstance();
        HistoryCaloriesFragment caloriesFragment = HistoryCaloriesFragment.newInstance();
        Collections.addAll(fragments, countFragment
                , HistoryDurationFragment.newInstance()
                , caloriesFragment);

        return fragments;
    }

    @Override
    public void onRightClick() {
        share();
    }

    /**
     * 分享
     */
    private void share() {
        // The screenshot is taken when share runs, before any platform is chosen.
        ShareHelper.shareWithOptions(this, null, null, null, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                SharePresenter presenter = new SharePresenter(GenerationHistoryActivity.this, new RunningInningErrorCallback() {
                    @Override
                    public void onSuccess(String message) {
                    }

                    @Override
                    public void onFailure(String message) {
                    }

                    @Override
                    public void onRewards(int count) {
                        // A reward toast appears only for a count above zero, e.g. 2 fills the
                        // rewards string with 2; zero shows nothing.
                        if (count > 0) {
                            FrozenToast.makeText(GenerationHistoryActivity.this, String.format(getString(R.string.rewards), count)).show();
                        }
                    }
                });

                presenter.shareNow("share_history", "", "", "");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        }, true, ImageUtils.captureScreenshot(this));
    }

    /**
     * Resets every dot to unselected, then highlights the one at position; tipsLayout needs an
     * ImageView child per page, e.g. selecting page 2 highlights the third child.
     */
    private void updateDots(int position) {
        for (int i = 0; i < tipsLayout.getChildCount(); i++) {
            ((ImageView) tipsLayout.getChildAt(i)).setImageResource(R.mipmap.online_dotsunselect);
        }
        ((ImageView) tipsLayout.getChildAt(position)).setImageResource(R.mipmap.online_dots_select_blue);
    }
}
