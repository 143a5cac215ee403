package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.ShareParamEntity;
import com.talvidex.lenwave.fragments.AbstractFragment;
import com.talvidex.lenwave.fragments.RopeHistoryDetailsFrequencyFragment;
import com.talvidex.lenwave.fragments.RopeHistoryDetailsInningFragment;
import com.talvidex.lenwave.fragments.RopeHistoryDetailsMixFragment;
import com.talvidex.lenwave.presenter.InningDataPresenter;
import com.talvidex.lenwave.views.TabsRopeLayout;
import com.talvidex.lenwave.views.ViewPagerAdapter;
import com.talvidex.lenwave.views.callback.InningDeviceCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 跳绳历史记录详情 (分页): one rope record from the "inningEntity" extra, shown in three tabs
 * (summary, trips, frequency). The tabs read the record through getInning and getBean; rope data
 * stored locally is used first, else it is loaded and handed to the tabs.
 */
public class RopeHistoryDetailsActivity extends BaseActivity {
    private TabsRopeLayout tabsLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;

    private TextView valueText;
    private TextView durationText;

    private InningEntity inningEntity;
    private RopeSkippingDataBean ropeData;
    private InningDataPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rope_history_details);

        initToolbar(R.id.bar);
        getToolbarHelper().setTitleRes(R.string.history);

        // The record must be known before the pager builds the tabs, which read it at once.
        inningEntity = (InningEntity) getIntent().getSerializableExtra("inningEntity");
        if (inningEntity != null) {
            ropeData = (RopeSkippingDataBean) DeviceDataStorage.loadDeviceData(inningEntity.Inning_Guid,
                    inningEntity.getInning_DeviceType());
        }

        initViews();
        setupViewPager();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findView(R.id.viewPager);
        tabsLayout = (TabsRopeLayout) findView(R.id.rope_tabs);
        valueText = (TextView) findView(R.id.cur_value);
        durationText = (TextView) findView(R.id.tv_duration);
        valueText.setTypeface(FontLoader.getTypeface());
        durationText.setTypeface(FontLoader.getTypeface());
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (inningEntity == null) {
            return;
        }
        valueText.setText(inningEntity.getInning_Count() + "");
        durationText.setText(DateUtils.formatClockSeconds(inningEntity.getInning_Duration()));

        // Only without local rope data is it asked for; the tabs are refreshed when it arrives.
        if (ropeData == null) {
            presenter = new InningDataPresenter(this, new InningDeviceCallback() {
                @Override
                public void onInningLoaded(InningEntity inning, DeviceDataBean data) {
                    if (data != null) {
                        ropeData = (RopeSkippingDataBean) data;
                        showData();
                    }
                }

                @Override
                public void onError(String errMsg) {
                }
            });
            presenter.loadInningData(inningEntity, inningEntity.getInning_DeviceType());
        }
    }

    private void setupViewPager() {
        int deviceType = inningEntity != null ? inningEntity.getInning_DeviceType() : 2;
        List<AbstractFragment> fragments = new ArrayList<>();
        // Order is fixed: showData casts by these positions.
        Collections.addAll(fragments,
                RopeHistoryDetailsInningFragment.newInstance(deviceType),
                RopeHistoryDetailsMixFragment.newInstance(deviceType),
                RopeHistoryDetailsFrequencyFragment.newInstance(deviceType));
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getResources(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // All three pages stay attached, so showData reaches each of them.
        viewPager.setOffscreenPageLimit(3);
        tabsLayout.setViewPager(viewPager);
    }

    private void showData() {
        ((RopeHistoryDetailsInningFragment) pagerAdapter.getFragment(0)).showData(inningEntity, ropeData);
        ((RopeHistoryDetailsMixFragment) pagerAdapter.getFragment(1)).showData(inningEntity, ropeData);
        ((RopeHistoryDetailsFrequencyFragment) pagerAdapter.getFragment(2)).showData(inningEntity, ropeData);
    }

    /**
     * The record shown.
     */
    public InningEntity getInning() {
        return inningEntity;
    }

    /**
     * The record's rope data, or null while it is not known.
     */
    public RopeSkippingDataBean getBean() {
        return ropeData;
    }

    /**
     * Opens the share screen for the record.
     */
    public void openShareScreen() {
        if (inningEntity == null) {
            return;
        }
        ShareParamEntity param = new ShareParamEntity();
        param.isTodayValue = false;
        param.date = inningEntity.Inning_Date;
        param.type = 2;
        param.templateType = 2;
        param.sno = inningEntity.getInning_Guid();
        param.leftValue = inningEntity.getInning_Count();
        param.midValue = inningEntity.getInning_Duration();
        param.rightValue = (float) inningEntity.getInning_Calorie();

        Intent intent = new Intent(this, PedometerShareActivity.class);
        intent.putExtra("shareParam", param);
        startActivity(intent);
    }
}
