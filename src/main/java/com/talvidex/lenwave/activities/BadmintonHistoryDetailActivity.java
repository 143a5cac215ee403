/*
 * Shows the detail screen for one recorded badminton inning passed in the launching Intent under
 * "inningEntity". loadData reads locally stored device data for that inning, or asks the presenter
 * to load it, whose callback also ends in showInning. showInning fills the radar, the summary
 * texts, the two progress bars and a scrollable grouped bar chart of speed and power per stroke,
 * in that order. When device data is missing or lacks action support, fixed sample numbers are
 * shown and the matching masks are made visible. Tapping a bar group shows that stroke's side,
 * height, type, speed and power.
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
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.bean.BadmintonAction;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.ShareParamEntity;
import com.talvidex.lenwave.presenter.InningDataPresenter;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.views.ProgressView;
import com.talvidex.lenwave.views.RadarView;
import com.talvidex.lenwave.views.callback.InningDeviceCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 羽毛球历史局详情
 */

public class BadmintonHistoryDetailActivity extends BaseActivity {

    // 局数、时长、卡路里
    private TextView countText, durationText, calorieText;
    // 运球类型
    private TextView ballStyleText;
    // 雷达图
    private RadarView radarView;
    // 进度条
    private ProgressView forehandProgress, upDownProgress;
    // 进度条默认文字
    private TextView forehandValue, backhandValue, upHandValue, downHandValue;
    // 雷达图和进度条背景
    private View radarMask, progressMask;
    // 平均速度、平均力量
    private TextView aveSpeedText, avePowerText;
    // 柱状图
    private BarChart barChart;
    // 动作文字
    private TextView actionText;
    // 动作速度力量布局
    private LinearLayout descriptionLayout;
    // 速度值
    private TextView speedValue;
    // 力量值
    private TextView powerValue;

    // 局汇报数据实体
    private InningEntity inning;
    /**
     * Device data for the inning; fillBarChart replaces a null value with a placeholder bean, so
     * later reads in showActionDetail find that bean.
     */
    private BadmintonDataBean inningData;
    // 雷达图数据
    private double[] values;
    // 动作集合
    private List<BadmintonAction> actions;

    /**
     * Prints at most two decimals and drops trailing zeros, e.g. 12.0 gives "12" and 12.345 gives
     * "12.35".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.##");

    private InningDataPresenter presenter;
    private boolean loaded = false;
    // 柱状图默认显示数量
    private int visibleRange = 6;
    // 柱状图图层
    private View chartMask;

    // 下拉刷新控件
    private SwipyRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badminton_history_detail);
        initViews();
        setupToolbar();
        // The presenter must exist before loadData, which may call it; initViews runs first
        // because setupToolbar and setupChart use the looked-up views.
        initPresenter();
        setupChart();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        countText = (TextView) findView(R.id.tv_counts);
        durationText = (TextView) findView(R.id.tv_duration);
        calorieText = (TextView) findView(R.id.tv_calorie);
        ballStyleText = (TextView) findView(R.id.tv_ball_style);
        radarView = (RadarView) findView(R.id.radarView);
        forehandProgress = (ProgressView) findView(R.id.zhengfanProgressBar);
        upDownProgress = (ProgressView) findView(R.id.shangxiaProgressBar);
        forehandValue = (TextView) findView(R.id.zhengVaule);
        backhandValue = (TextView) findView(R.id.fanVaule);
        upHandValue = (TextView) findView(R.id.shangVaule);
        downHandValue = (TextView) findView(R.id.xiaVaule);
        radarMask = (View) findView(R.id.radar_mask);
        progressMask = (View) findView(R.id.progress_mask);
        barChart = (BarChart) findView(R.id.bar_chart);
        actionText = (TextView) findView(R.id.tv_value);
        descriptionLayout = (LinearLayout) findView(R.id.ll_description);
        speedValue = (TextView) findView(R.id.tv_speed_value);
        powerValue = (TextView) findView(R.id.tv_power_value);
        aveSpeedText = (TextView) findView(R.id.tv_ave_speed);
        avePowerText = (TextView) findView(R.id.tv_ave_power);
        chartMask = (View) findView(R.id.chart_mask);
        refreshLayout = (SwipyRefreshLayout) findView(R.id.swipyrefreshlayout);
        // A pull from the top only stops the spinner at once; no data is reloaded.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Without this extra the method returns and the screen keeps its empty layout.
        inning = (InningEntity) getIntent().getSerializableExtra("inningEntity");
        if (inning == null) return;

        // Stored data is looked up by the inning's guid and device type; when nothing is stored,
        // the presenter loads it and its callback calls showInning.
        inningData = (BadmintonDataBean) DeviceDataStorage.loadDeviceData(inning.Inning_Guid,
                inning.getInning_DeviceType());
        if (inningData == null) {
            presenter.loadInningData(inning, inning.getInning_DeviceType());
        } else {
            showInning(inning, inningData);
        }
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(R.string.history);
        getToolbarHelper().setRightIcon(R.mipmap.ab_share);
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();
        // Opens the share screen from the toolbar's left-click handler.
        openShareScreen();
    }

    /**
     * 填充局汇总信息, 运球类型为进攻、防守、均衡
     */
    private void fillSummary(InningEntity inning, BadmintonDataBean inningData) {
        countText.setText(inning.getInning_Count() + "");
        durationText.setText(DateUtils.formatClockSeconds(inning.getInning_Duration()));
        calorieText.setText(decimalFormat.format(inning.getInning_Calorie()));
        // Reads values, which fillRadar sets; without action support the ball style text is left
        // unchanged.
        if (inningData != null && inningData.isSupportAction()) {
            ballStyleText.setText(getSportType(values));
        }
    }

    /**
     * 填充动作数量信息, 包括进度条和默认文字
     */
    private void fillProgress(InningEntity inning, BadmintonDataBean inningData) {
        // Placeholder pairs 60/40 and 53/47 each add up to 100, matching the placeholder bar
        // maximum of 100.
        if (inningData == null || !inningData.isSupportAction()) progressMask.setVisibility(View.VISIBLE);
        upHandValue.setText(String.format(getString(R.string.format_up_hand),
                inningData != null && inningData.isSupportAction() ?
                        inningData.getInning_UphandCount() : 60));
        downHandValue.setText(String.format(getString(R.string.format_down_hand),
                inningData != null && inningData.isSupportAction() ?
                        inningData.getInning_DownhandCount() : 40));
        forehandValue.setText(String.format(getString(R.string.format_forehand),
                inningData != null && inningData.isSupportAction() ?
                        inningData.getInning_ForehandCount() : 53));
        backhandValue.setText(String.format(getString(R.string.format_backhand),
                inningData != null && inningData.isSupportAction() ?
                        inningData.getInning_BackhandCount() : 47));

        // With real data the maximum is the inning's stroke count, so 30 forehand strokes out of
        // 50 fill 60% of the bar; only the forehand and uphand counts drive the bars.
        forehandProgress.setMax(inningData != null && inningData.isSupportAction() ?
                inning.getInning_Count() : 100);
        forehandProgress.setProgress(inningData != null && inningData.isSupportAction() ?
                inningData.getInning_ForehandCount() : 53);
        upDownProgress.setMax(inningData != null && inningData.isSupportAction() ?
                inning.getInning_Count() : 100);
        upDownProgress.setProgress(inningData != null && inningData.isSupportAction() ?
                inningData.getInning_UphandCount() : 60);
    }

    /**
     * 填充雷达图
     */
    private void fillRadar(InningEntity inning, BadmintonDataBean inningData) {
        // The six values follow the same order as the titles below: smash, small, smooth, lift,
        // hang, clear; getSportType relies on smash at index 0 and lift at index 3.
        values = new double[]{
                inningData != null && inningData.isSupportAction() ? inningData
                        .getInning_SpikeCount() : 15,
                inningData != null && inningData.isSupportAction() ? inningData
                        .getInning_SmallCount() : 12,
                inningData != null && inningData.isSupportAction() ? inningData
                        .getInning_SmoothCount() : 8,
                inningData != null && inningData.isSupportAction() ? inningData
                        .getInning_PickCount() : 28,
                inningData != null && inningData.isSupportAction() ? inningData
                        .getInning_HangCount() : 19,
                inningData != null && inningData.isSupportAction() ? inningData
                        .getInning_JumpCount() : 12};
        radarView.setValuePaintColor(0xFF54BCF9);
        radarView.setTitles(new String[]{getString(R.string.action_smash),
                getString(R.string.action_small), getString(R.string.action_smooth),
                getString(R.string.action_lift), getString(R.string.action_hang),
                getString(R.string.action_clear)});
        // The mask covers the sample shape when no real action counts exist.
        if (inningData == null || !inningData.isSupportAction()) radarMask.setVisibility(View.VISIBLE);
        radarView.setData(values);
    }

    /**
     * 填充能量值柱状图
     */
    private void fillBarChart(InningEntity inning) {
        // With no device data, a label and mask mark the chart as sample content, and a new bean
        // with average power 121 and speed 100 becomes the field value used for every bar.
        if (inningData == null) {
            actionText.setText(getString(R.string.history_no_detail_data));
            chartMask.setVisibility(View.VISIBLE);
            inningData = new BadmintonDataBean();
            inningData.setInning_AvePower(121);
            inningData.setInning_AveSpeed(100);
        }
        avePowerText.setText(inningData.getInning_AvePower() + " N");
        aveSpeedText.setText(inningData.getInning_AveSpeed() + " KM/H");
        List<BarEntry> speed = new ArrayList<>();
        List<BarEntry> power = new ArrayList<>();
        actions = inningData.getInning_Details();
        // Starts the y-axis ceiling from the larger of the stored maximum speed and maximum power.
        int roundMax = Math.max(inningData.getInning_MaxSpeed(), inningData.getInning_MaxPower());
        // Per-stroke bars are drawn only when the detail list has exactly one entry per counted
        // stroke; otherwise every bar repeats the averages.
        if (actions != null && actions.size() > 0 && actions.size() == inning.getInning_Count()) {
            for (int i = 0; i < actions.size(); i++) {
                BadmintonAction action = actions.get(i);
                speed.add(new BarEntry(i, action.getInning_Speed()));
                power.add(new BarEntry(i, action.getInning_Power()));
                // The ceiling grows to the largest speed plus power sum, e.g. speed 150 and power
                // 90 raise it to at least 240.
                roundMax = Math.max(roundMax, action.getInning_Speed() + action.getInning_Power());
            }
        } else {
            // A count of zero adds no entries, leaving an empty chart.
            for (int i = 0; i < inning.getInning_Count(); i++) {
                speed.add(new BarEntry(i, inningData.getInning_AveSpeed()));
                power.add(new BarEntry(i, inningData.getInning_AvePower()));
                roundMax = Math.max(roundMax,
                        inningData.getInning_AveSpeed() + inningData.getInning_AvePower());
            }
        }

        BarDataSet speedDataSet = new BarDataSet(speed, "");
        BarDataSet powerDataSet = new BarDataSet(power, "");

        speedDataSet.setColor(getResources().getColor(R.color.blue_5));
        powerDataSet.setColor(getResources().getColor(R.color.green_4));

        List<IBarDataSet> datas = new ArrayList<>();
        datas.add(speedDataSet);
        datas.add(powerDataSet);

        BarData data = new BarData(datas);

        XAxis bottomAxis = barChart.getXAxis();
        bottomAxis.setAvoidFirstLastClipping(true);
        bottomAxis.setCenterAxisLabels(true);
        bottomAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Labels are one-based, so the group starting at x 0 is shown as "1".
                return (int) value + 1 + "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        // At 100000 or more, integer division by 10000 drops the remainder before rounding, e.g.
        // 123456 is passed as 12 and the result is multiplied back by 10000.
        int step = roundMax >= 100000 ? 10000 : 1;
        int roundedMax = SportUtils.roundUpStep(roundMax / step) * step;
        barChart.getAxisLeft().setAxisMaximum(roundedMax);
        // These offsets replace those from setupChart, changing the top offset from 10 pixels to
        // 20 dp.
        barChart.setViewPortOffsets(DensityUtils.dpToPx(this, 40),
                DensityUtils.dpToPx(this, 20),
                DensityUtils.dpToPx(this, 30),
                DensityUtils.dpToPx(this, 20));

        barChart.setData(data);
        // Returning an empty string hides the numbers over every bar.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                            ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        // Each group is two bars of 0.39 plus two spaces of 0.01 plus a group space of 0.2, so one
        // group is exactly 1.0 wide.
        data.setBarWidth(0.39f);
        float barSpace = 0.01f;
        float groupSpace = 0.2f;
        float groupCount = speed.size();

        // With a group width of 1.0 the axis maximum equals the group count, e.g. 20 strokes give
        // an x axis from 0 to 20.
        bottomAxis.setAxisMaximum(barChart.getBarData().getGroupWidth(groupSpace, barSpace)
                * groupCount);
        // Grouping from 0 places group i within [i, i+1), which the one-based labels and the tap
        // handler depend on.
        data.groupBars(0.0f, groupSpace, barSpace);

        barChart.setVisibleXRangeMinimum(visibleRange);
        barChart.setVisibleXRangeMaximum(visibleRange);
        barChart.animateXY(500, 500);
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Bars of group i sit inside [i, i+1), so truncating the x value gives that
                // stroke's index in actions.
                int xValue = (int) e.getX();
                showActionDetail(xValue);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // Shows the last stroke at first; with zero strokes the index is -1 and the averages are
        // shown.
        showActionDetail(inning.getInning_Count() - 1);
    }

    /**
     * 获取运动类型
     *
     * @param values 6项数据
     * @return 运动类型, 进攻、防守、均衡
     */
    private String getSportType(double[] values) {
        // The degree is the smash share minus the lift share in percent, e.g. 15, 12, 8, 28, 19,
        // 12 sum to 94 and give 15.96 - 29.79 = -13.8, which is defensive.
        double steadyDegree = sumValues(values);
        double degree = values[0] / steadyDegree * 100 - values[3] / steadyDegree * 100;
        // Values within one point of each other count as balanced; a zero sum gives NaN, both
        // comparisons are false and balanced is returned.
        if (degree < -1)
            return getString(R.string.sportType_defance);
        else if (degree > 1)
            return getString(R.string.sportType_attack);
        else return getString(R.string.sportType_both);
    }

    private double sumValues(double[] values) {
        double sum = 0;
        for (int i = 0; i < values.length; i++) {
            sum += values[i];
        }
        return sum;
    }

    /**
     * 分享跳转
     */
    private void openShareScreen() {
        // Reads the inning set in loadData; the left, middle and right values carry the stroke
        // count, duration and calories.
        ShareParamEntity entity = new ShareParamEntity();
        entity.isTodayValue = false;
        entity.date = inning.Inning_Date;
        entity.type = 3;
        entity.templateType = 1;
        entity.sno = inning.getInning_Guid();
        entity.leftValue = inning.getInning_Count();
        entity.midValue = inning.getInning_Duration();
        entity.rightValue = (float) inning.getInning_Calorie();
        Intent intent = new Intent(this, PedometerShareActivity.class);
        intent.putExtra("shareParam", entity);
        startActivity(intent);
    }

    /**
     * 初始化P层
     */
    private void initPresenter() {
        presenter = new InningDataPresenter(BadmintonHistoryDetailActivity.this,
                new InningDeviceCallback() {
                    @Override
                    public void onInningLoaded(InningEntity inning, DeviceDataBean dataBean) {
                        // A null result keeps the previously held data, and the activity's own
                        // inning is shown rather than the callback argument.
                        if (dataBean != null)
                            inningData = (BadmintonDataBean) dataBean;
                        showInning(BadmintonHistoryDetailActivity.this.inning, inningData);
                    }

                    @Override
                    public void onError(String msg) {

                    }
                })
        ;
    }

    /**
     * 展示局信息以及详情
     */
    private void showInning(InningEntity inning, BadmintonDataBean inningData) {
        // fillRadar must run before fillSummary, which reads the values array it builds;
        // fillBarChart uses the inningData field, not the argument.
        fillRadar(inning, inningData);
        fillSummary(inning, inningData);
        fillProgress(inning, inningData);
        fillBarChart(inning);
    }

    /**
     * 柱状图设置
     */
    private void setupChart() {
        // Scaling is off and dragging is on, so the user scrolls through the fixed six-group
        // window instead of zooming.
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setDragEnabled(true);
        barChart.setTouchEnabled(true);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setDescription("");
        barChart.getLegend().setEnabled(false);
        barChart.setNoDataTextDescription("");
        barChart.setDragDecelerationEnabled(false);

        // The top offset here is raw pixels, unlike the dp-based sides; fillBarChart later resets
        // all four.
        barChart.setViewPortOffsets(DensityUtils.dpToPx(this, 40),
                10f,
                DensityUtils.dpToPx(this, 30),
                DensityUtils.dpToPx(this, 20));
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // A granularity of 1 keeps one x label per stroke group.
        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(0);
        xAxis.setTextSize(11);
        YAxis leftAxis = barChart.getAxisLeft();
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);
        // Forces exactly six evenly spaced y labels from 0 up to the rounded maximum.
        leftAxis.setLabelCount(6, true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisMinimum(0);
        leftAxis.setTextSize(11);
        leftAxis.setGridColor(getResources().getColor(R.color.colorEditHintText));
        leftAxis.enableGridDashedLine(5, 5, 1);
        leftAxis.setDrawZeroLine(false);
    }

    /**
     * 获取动作中文
     */
    private String getActionName(int action) {
        // Maps stroke type codes 2 to 7 to names; any other code gives an empty string.
        switch (action) {
            case 2:
                return getString(R.string.action_smash);
            case 3:
                return getString(R.string.action_hang);
            case 4:
                return getString(R.string.action_clear);
            case 5:
                return getString(R.string.action_lift);
            case 6:
                return getString(R.string.action_small);
            case 7:
                return getString(R.string.action_smooth);
            default:
                return "";
        }
    }

    /**
     * 描述动作属性, 0 为速度, 其他为力量
     */
    private String describeAction(int i, BadmintonAction action) {
        // Index 0 yields a speed line in KM/H; any other index yields a power line in N.
        if (i == 0)
            return getString(R.string.string_speed) + ":" + action.getInning_Speed() + "KM/H";
        else
            return getString(R.string.string_power) + ":" + action.getInning_Power() + "N";
    }

    /**
     * 展示动作详情
     */
    private void showActionDetail(int index) {
        // The bounds check also covers an empty or missing detail list and the -1 index from a
        // zero stroke count.
        if (actions != null && actions.size() > 0 && index >= 0 && index < actions.size()) {
            BadmintonAction action = actions.get(index);
            // Without action support the side, height and type line is cleared, but speed and
            // power are still shown.
            if (inningData != null && inningData.isSupportAction()) {
                actionText.setText(getString(action.getInning_Action_LR() == 0 ?
                        R.string.forehand : R.string.backhand)
                        + " - " + getString(action.getInning_Action_UD() == 0 ? R.string.up_hand :
                        R.string.down_hand) + " - "
                        + getActionName(action.getInning_Action()));
            } else {
                actionText.setText("");
            }
            speedValue.setText(describeAction(0, action));
            powerValue.setText(describeAction(1, action));
        } else {
            // Falls back to the inning averages, which always exist here because fillBarChart has
            // replaced a null inningData with a placeholder bean.
            speedValue.setText(getString(R.string.string_speed) + ":" + inningData.getInning_AveSpeed() + " KM/H");
            powerValue.setText(getString(R.string.string_power) + ":" + inningData.getInning_AvePower() + " N");
        }
    }
}
