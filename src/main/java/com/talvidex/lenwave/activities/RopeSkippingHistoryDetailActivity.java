package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.MixRopeTripAdapter;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.RopeTripEntity;
import com.talvidex.lenwave.entities.ShareParamEntity;
import com.talvidex.lenwave.presenter.InningDataPresenter;
import com.talvidex.lenwave.views.callback.InningDeviceCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 跳绳历史记录详情
 */

public class RopeSkippingHistoryDetailActivity extends BaseActivity {
    private ListView listView;

    private List<RopeTripEntity> trips;
    private View headerView;
    private TextView footerText;

    private InningEntity inningEntity;
    private RopeSkippingDataBean tripData;
    private InningDataPresenter presenter;

    // 跳绳信息
    private TextView countText;//次数
    private TextView durationText;//时间
    private TextView aveFrequencyText;//平均一分钟验跳次数
    private TextView maxFrequencyText;//one minute maximum rope skipping number

    // 数据
    private TextView noDataText;

    private MixRopeTripAdapter tripAdapter;

    // 格式化卡路里
    private DecimalFormat calorieFormat = new DecimalFormat("#0.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rope_skipping_history_detail);

        initViews();
        // initViews must run before initListView, which uses listView and headerView.
        // createPresenter must run before loadData, which may call the presenter.
        setupToolbar();
        initListView();
        createPresenter();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();

        listView = (ListView) findView(R.id.lv_list_view);
        // Inflated without a parent because it is attached later as the list header.
        headerView = getLayoutInflater().inflate(R.layout.rope_skipping_history_detail_header, null);
        noDataText = (TextView) findView(R.id.tv_no_data);
    }

    @Override
    protected void loadData() {
        super.loadData();

        inningEntity = (InningEntity) getIntent().getSerializableExtra("inningEntity");
        if (inningEntity == null) {
            // Without an entity nothing is loaded and the header keeps its layout values.
            return;
        }

        // Trip data stored locally is used first; the presenter is asked only when none is found.
        tripData = (RopeSkippingDataBean) DeviceDataStorage.loadDeviceData(inningEntity.Inning_Guid, inningEntity.getInning_DeviceType());

        // 本地无数据时通过presenter加载
        if (tripData == null) {
            presenter.loadInningData(inningEntity, inningEntity.getInning_DeviceType());
        } else {
            showInning(inningEntity, tripData);
        }
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitleRes(R.string.history);
        getToolbarHelper().setActionIcon(R.mipmap.ab_share);
    }

    // 分享
    @Override
    public void onLeftClick() {
        super.onLeftClick();
        openShare();
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        bindHeader(headerView);

        // The header and footer are added before setAdapter, which older Android ListView versions
        // require.
        listView.addHeaderView(headerView);

        footerText = new TextView(this);
        styleFooter();
        listView.addFooterView(footerText);

        int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        // create adapter
        trips = new ArrayList<>();
        tripAdapter = new MixRopeTripAdapter(this, trips, displayWidth);
        listView.setAdapter(tripAdapter);
    }

    /**
     * 绑定头部控件
     *
     * @param headerView
     */
    private void bindHeader(View headerView) {
        countText = (TextView) headerView.findViewById(R.id.tv_counts);
        durationText = (TextView) headerView.findViewById(R.id.tv_duration);

        aveFrequencyText = (TextView) headerView.findViewById(R.id.tv_ave_frequency);
        maxFrequencyText = (TextView) headerView.findViewById(R.id.tv_max_frequency);
        // 设置字体
        countText.setTypeface(FontLoader.getTypeface());
        durationText.setTypeface(FontLoader.getTypeface());
        aveFrequencyText.setTypeface(FontLoader.getTypeface());
        maxFrequencyText.setTypeface(FontLoader.getTypeface());
    }

    /**
     * 设置列表尾部样式
     */
    private void styleFooter() {
        footerText.setText("");
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(getResources().getColor(R.color.colorGray));
        footerText.setPadding(0,
                DensityUtils.dpToPx(this, 10.0F),
                0,
                DensityUtils.dpToPx(this, 10.0F));
        footerText.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 绑定Header值
     *
     * @param inningEntity
     */
    private void bindSummary(InningEntity inningEntity, RopeSkippingDataBean tripData) {
        if (tripData != null) {
            maxFrequencyText.setText(tripData.getInning_MaxFrequency() + "");
        }
        countText.setText(inningEntity.getInning_Count() + "");
        durationText.setText(DateUtils.formatClockSeconds(inningEntity.getInning_Duration()));
        //求每分钟平均次数
        if (inningEntity.getInning_Count() > 20 && inningEntity.getInning_Duration() > 10) {
            aveFrequencyText.setText((inningEntity.getInning_Count() * 60 / inningEntity.getInning_Duration()) + "");
        }

        // "#0.##" keeps at most two decimals and drops trailing zeros: 3.0 shows "3" and 3.5 shows
        // "3.5".
        footerText.setText(String.format(getString(R.string.format_rope_history_des), calorieFormat.format(inningEntity.getInning_Calorie())));
    }

    /**
     * 捆绑轨迹
     *
     * @param inningEntity 活动
     * @param tripData     详情
     */
    private void bindTrips(InningEntity inningEntity, RopeSkippingDataBean tripData) {
        // With no trips the method returns and the list keeps whatever it held before.
        if (tripData == null || tripData.Inning_Trips == null || tripData.Inning_Trips.size() <= 0) {
            return;
        }

        // Refills the same list the adapter was built over, so notifyDataSetChanged picks up the
        // new rows.
        trips.clear();
        trips.addAll(tripData.Inning_Trips);

        // 绑定趟数
        tripAdapter.bindInning(inningEntity, tripData);
        // 重新更新适配器
        tripAdapter.notifyDataSetChanged();
    }

    /**
     * 打开分享
     */
    private void openShare() {
        // 封装参数
        ShareParamEntity param = new ShareParamEntity();
        param.isTodayValue = false;
        param.date = inningEntity.Inning_Date;

        param.type = 2;
        param.templateType = 2;

        // history sport
        param.sno = inningEntity.getInning_Guid();

        // 设置cur_value
        param.leftValue = inningEntity.getInning_Count();
        // 设置duration
        param.midValue = inningEntity.getInning_Duration();
        // 设置cur_calories
        param.rightValue = (float) inningEntity.getInning_Calorie();

        // 打开
        Intent intent = new Intent(this, PedometerShareActivity.class);
        intent.putExtra("shareParam", param);
        startActivity(intent);
    }

    /**
     * 显示记录
     *
     * @param inningEntity
     * @param data         数据
     */
    private void showInning(InningEntity inningEntity, RopeSkippingDataBean data) {
        // The summary is still bound from the entity when there is no trip data; only the trip
        // list stays empty.
        if (data == null) {
            noDataText.setVisibility(View.VISIBLE);
        }

        bindSummary(inningEntity, data);
        bindTrips(inningEntity, data);
    }

    /**
     * 创建对象
     */
    private void createPresenter() {
        presenter = new InningDataPresenter(this, new InningDeviceCallback() {
            @Override
            public void onInningLoaded(InningEntity inning, DeviceDataBean data) {
                //refresh
                if (data != null) {
                    tripData = (RopeSkippingDataBean) data;
                }
                // Uses the activity's inningEntity, not the callback's inning. If data is null,
                // the previously loaded tripData is shown again.
                showInning(inningEntity, tripData);
            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }
}
