/*
 * Shows one speed-ball inning in detail: summary figures, a bar chart of power per hit, and a
 * readout of power and frequency. onCreate binds views, title bar, presenter and chart settings,
 * then loadData reads the InningEntity from the "inningEntity" extra. It takes the device data
 * from DeviceDataStorage, or asks the presenter when nothing is stored, and both routes end in
 * showData. fillChart keeps the detail list in the actions field, which showPowerAt reads to
 * choose between one hit's power and the inning average. Bars show each hit only when the detail
 * count equals the inning count; otherwise every bar shows the average power.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.SpeedBallDataBean;
import com.talvidex.lenwave.device.bean.SpeedBarAction;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.ShareParamEntity;
import com.talvidex.lenwave.presenter.InningDataPresenter;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.views.callback.InningDeviceCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 速度球历史详情
 */
public class SpeedBallHistoryDetailActivity extends BaseActivity {

    /**
     * Read from the intent in loadData; when the extra is missing it stays null and nothing
     * further is loaded.
     */
    private InningEntity inning;
    /**
     * Comes from local storage or the presenter callback; while null, the chart is not filled and
     * showPowerAt returns early.
     */
    private SpeedBallDataBean deviceData;
    private BarChart chart;

    private TextView countText;
    private TextView calorieText;
    private TextView durationText;
    private TextView critCountText;
    private TextView powerText;
    private TextView noDataText;
    private LinearLayout frequencyLayout;
    private TextView aveFrequencyText;
    private TextView maxFrequencyText;
    /**
     * Prints at most two decimals and drops trailing zeros, e.g. 3.456 gives "3.46" and 7.0 gives
     * "7".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.##");

    private InningDataPresenter presenter;
    /**
     * Set by fillChart and indexed by bar x in showPowerAt, so both must see the same list.
     */
    private List<SpeedBarAction> actions;
    /**
     * Used as both minimum and maximum visible X range, so exactly 8 bars fit on screen and the
     * rest are reached by dragging.
     */
    private int visibleRange = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedball_history_detail);
        // initViews must come first because every later step uses the view fields, and
        // initPresenter must precede loadData, which may call the presenter.
        initViews();
        setupToolbar();
        initPresenter();
        setupChart();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        inning = (InningEntity) getIntent().getSerializableExtra("inningEntity");
        if (inning == null) {
            return;
        }

        // The stored object is cast to SpeedBallDataBean, looked up by the inning's guid and its
        // own device type.
        deviceData = (SpeedBallDataBean) DeviceDataStorage.loadDeviceData(inning.Inning_Guid,
                inning.getInning_DeviceType());
        if (deviceData == null) {
            // With no local copy the presenter loads the data and the result comes back through
            // onInningLoaded; onError leaves the screen unchanged.
            presenter.loadInningData(inning, inning.getInning_DeviceType());
        } else {
            showData(inning, deviceData);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        countText = (TextView) findView(R.id.tv_counts);
        durationText = (TextView) findView(R.id.tv_duration);
        calorieText = (TextView) findView(R.id.tv_calorie);
        critCountText = (TextView) findView(R.id.tv_crit_count);
        chart = (BarChart) findView(R.id.bar_chart);
        powerText = (TextView) findView(R.id.tv_value);
        noDataText = (TextView) findView(R.id.tv_no_data);
        aveFrequencyText = (TextView) findView(R.id.tv_ave_fre);
        maxFrequencyText = (TextView) findView(R.id.tv_max_fre);
        frequencyLayout = (LinearLayout) findView(R.id.ll_fre);
    }

    private void setupToolbar() {
        setupTitleBar(R.id.bar);
        getTitleBar().setTitleText(R.string.history);
        getTitleBar().setRightImage(R.mipmap.ab_share);
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();
        // After the base handling, this click opens the share screen built from the current
        // inning.
        openShareScreen();
    }

    private void showSummary(InningEntity inningEntity, SpeedBallDataBean deviceData) {
        countText.setText(inningEntity.getInning_Count() + "");
        durationText.setText(DateUtils.formatClockSeconds(inningEntity.getInning_Duration()));
        calorieText.setText(decimalFormat.format(inningEntity.getInning_Calorie()));
        // Without device data the crit count keeps whatever text the layout gives it.
        if (deviceData != null) {
            critCountText.setText(deviceData.getInning_CritCount() + "");
        }
    }

    private void openShareScreen() {
        // Count, duration and calorie of the inning fill the left, middle and right share values;
        // calorie is narrowed to float.
        ShareParamEntity shareParam = new ShareParamEntity();
        shareParam.isTodayValue = false;
        shareParam.date = inning.Inning_Date;
        shareParam.type = 4;
        shareParam.templateType = 5;
        shareParam.sno = inning.getInning_Guid();
        shareParam.leftValue = inning.getInning_Count();
        shareParam.midValue = inning.getInning_Duration();
        shareParam.rightValue = (float) inning.getInning_Calorie();
        Intent intent = new Intent(this, PedometerShareActivity.class);
        intent.putExtra("shareParam", shareParam);
        startActivity(intent);
    }

    private void initPresenter() {
        presenter = new InningDataPresenter(this, new InningDeviceCallback() {
            @Override
            public void onInningLoaded(InningEntity inningEntity, DeviceDataBean data) {
                // A null result keeps whatever deviceData already holds; the field inning, not the
                // callback's inningEntity, is passed on.
                if (data != null) {
                    deviceData = (SpeedBallDataBean) data;
                }
                showData(inning, deviceData);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void showData(InningEntity inningEntity, SpeedBallDataBean deviceData) {
        // With no device data the no-data text shows and the frequency row hides, yet the summary
        // still shows the inning totals and fillChart returns without drawing.
        if(deviceData == null){
            noDataText.setVisibility(View.VISIBLE);
            frequencyLayout.setVisibility(View.GONE);
        }
        showSummary(inningEntity, deviceData);
        fillChart(inningEntity, deviceData);
    }

    private void setupChart() {
        chart.setScaleXEnabled(false); // 不允许 X 轴缩放
        chart.setScaleYEnabled(false); // 不允许 Y 轴缩放
        chart.setDragEnabled(true); // 允许拖动
        chart.setTouchEnabled(true); // 允许 Touch 操作
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.setDescription("");
        chart.getLegend().setEnabled(false);
        chart.setNoDataTextDescription("");
        chart.setNoDataText("");
        chart.setDragDecelerationEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 gives one label per bar, and the -0.5 minimum leaves half a slot before
        // bar 0; fillChart sets the matching maximum.
        xAxis.setGranularity(1.0f);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setTextSize(11);

        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        // Forces six evenly spaced labels from 0 up to the maximum that fillChart sets.
        leftAxis.setLabelCount(6, true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextSize(11);
        leftAxis.setGridColor(getResources().getColor(R.color.colorEditHintText));
        // Dashes of 5 pixels with 5-pixel gaps.
        leftAxis.enableGridDashedLine(5, 5, 1);
        leftAxis.setDrawZeroLine(false);
    }

    private void fillChart(InningEntity inning, SpeedBallDataBean deviceData) {
        if (deviceData == null) {
            return;
        }
        int maxPower = 0;
        actions = deviceData.getInning_Details();
        List<BarEntry> entries = new ArrayList<>();
        // Per-hit bars need the detail count to equal the inning count: with a count of 20 and 20
        // details, 20 power bars are drawn; with 18 details, 20 bars of average power.
        if (actions != null && actions.size() > 0 && actions.size() == inning.getInning_Count()) {
            for (int i = 0; i < actions.size(); i++) {
                SpeedBarAction action = actions.get(i);
                entries.add(new BarEntry(i, action.getInning_Power()));
                maxPower = Math.max(action.getInning_Power(), maxPower);
            }
        } else {
            // A count of zero leaves the entry list empty.
            int count = inning.getInning_Count();
            for (int i = 0; i < count; i++) {
                entries.add(new BarEntry(i, deviceData.getInning_AvePower()));
            }
            maxPower = deviceData.getInning_AvePower();
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColors(new int[]{getResources().getColor(R.color.colorPrimary)});
        BarData data = new BarData(dataSet);
        data.setBarWidth(0.6f);
        // 柱子上不显示数值
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });

        XAxis xAxis = chart.getXAxis();
        // With 20 entries the axis runs from -0.5 to 19.5, so each bar is centred in its own slot.
        xAxis.setAxisMaximum(entries.size() - 0.5f);
        xAxis.setAvoidFirstLastClipping(true);
        // X 轴显示序号，从 1 开始
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Bar index 0 is labelled "1".
                return "" + ((int) value + 1);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        // Large values are scaled down before rounding: 123456 gives per 10000, 123456 / 10000 is
        // 12 by integer division, and roundUpStep(12) is multiplied back by 10000; below 100000
        // the raw value is rounded.
        int per = maxPower >= 100000 ? 10000 : 1;
        maxPower = SportUtils.roundUpStep(maxPower / per) * per;
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMaximum(maxPower);

        // Insets of 30dp left and right and 20dp top and bottom, converted to pixels.
        int charOffset = DensityUtils.dp2px(this, 30);
        int charOffsetBottom = DensityUtils.dp2px(this, 20);
        chart.setViewPortOffsets(charOffset, charOffsetBottom, charOffset, charOffsetBottom);
        chart.setData(data);
        chart.setVisibleXRangeMinimum(visibleRange);
        chart.setVisibleXRangeMaximum(visibleRange);
        chart.animateY(500);

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Entries use the list index as x, so the bar's x is also the index into actions.
                int x = (int) e.getX();
                showPowerAt(x);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // The readout starts at the last bar; a count of 0 gives -1, which falls to the average
        // branch.
        showPowerAt(inning.getInning_Count() - 1);
    }

    /**
     * Called from the bar selection listener and once at the end of fillChart.
     */
    private void showPowerAt(int x) {
        if(deviceData == null){
            return;
        }
        // Falls back to the average power when the chart plots the average or the index is
        // outside the details. The frequency lines show the same inning values either way.
        if (actions == null || actions.size() <= 0 || x < 0 || x >= actions.size()
                || actions.size() != inning.getInning_Count()) {
            powerText.setText(getString(R.string.boxing_power) + ":" + deviceData.getInning_AvePower()+"N");
            maxFrequencyText.setText(deviceData.getInning_MaxFrequency() + " " + getString(R.string.unit_fre));
            aveFrequencyText.setText(deviceData.getInning_AveFrequency() + " " + getString(R.string.unit_fre));
            return;
        }

        // Reached only for an index inside the details when their count matches the inning count.
        SpeedBarAction action = actions.get(x);
        powerText.setText(getString(R.string.boxing_power) + ":" + action.getInning_Power()+"N");
        maxFrequencyText.setText(deviceData.getInning_MaxFrequency() + " " + getString(R.string.unit_fre));
        aveFrequencyText.setText(deviceData.getInning_AveFrequency() + " " + getString(R.string.unit_fre));

    }
}
