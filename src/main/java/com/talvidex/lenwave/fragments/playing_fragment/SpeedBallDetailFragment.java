/*
 * Shows the current speed-ball session as summary counters, hit statistics and a scrollable bar
 * chart of per-hit power. On view creation it binds the text views, registers a broadcast receiver
 * on the host activity, configures the chart once, sets the activity title, and then pulls the
 * current inning and device data from DeviceSession. Each "bluetooth_gsensor_data" broadcast
 * re-runs updateSummary, which fills the texts and rebuilds the chart through updateBars.
 * updateBars refills the shared actions list that the x-axis label formatter reads by bar index. A
 * history-sync broadcast with state 2 or 4 stores the device's version info, may ask for a spring
 * factor and hides the activity's state panel.
 */
package com.talvidex.lenwave.fragments.playing_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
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
import com.talvidex.lenwave.activities.DevicePlayingActivity;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.core.util.SpringPrefs;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.bean.SpeedBallDataBean;
import com.talvidex.lenwave.device.bean.SpeedBarAction;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.fragments.DeviceFragment;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.utils.Validator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpeedBallDetailFragment extends DeviceFragment {

    private TextView countsText;
    private TextView durationText;
    private TextView calorieText;
    private TextView critText;
    private TextView aveFrequencyText;
    private TextView maxFrequencyText;

    private BarChart barChart;

    /**
     * Formats calorie values to one decimal place, e.g. 12.34 becomes "12.3" and 7 becomes "7.0".
     */
    private DecimalFormat speedFormat = new DecimalFormat("0.0");

    /**
     * Sets how many bars the chart window shows at once, and how many placeholder bars are drawn
     * when there are no hit details.
     */
    private int visibleBarCount = 10;

    /**
     * Mirrors the chart entries index for index, so the x-axis formatter can turn a bar position
     * back into its action; it is cleared and refilled on every updateBars call.
     */
    private List<SpeedBarAction> actions = new ArrayList<>();
    private boolean isPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取设备
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The device is only set when arguments exist; the sync handler checks it for null
            // before writing it to the database.
            device = (MyDeviceEntity) bundle.getSerializable("device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speedball_detail, null);
        // Order matters here: the views must be bound before configureChart touches barChart and
        // before initActivityMenu loads data into the text views.
        bindViews(view);
        registerSyncReceiver();
        configureChart();
        initActivityMenu();
        return view;
    }


    /**
     * ============View组件绑定==============
     */
    private void bindViews(View view) {
        countsText = (TextView) view.findViewById(R.id.tv_counts_value);
        durationText = (TextView) view.findViewById(R.id.tv_duration_value);
        calorieText = (TextView) view.findViewById(R.id.tv_calorie_value);
        critText = (TextView) view.findViewById(R.id.tv_crit_value);
        aveFrequencyText = (TextView) view.findViewById(R.id.tv_ave_frequency);
        maxFrequencyText = (TextView) view.findViewById(R.id.tv_max_frequency);
        barChart = (BarChart) view.findViewById(R.id.bar_chart);
        countsText.setTypeface(FontLoader.getTypeface());
        durationText.setTypeface(FontLoader.getTypeface());
        calorieText.setTypeface(FontLoader.getTypeface());
    }

    /**
     * Casts the host to DevicePlayingActivity, so this fragment only works inside that activity;
     * it sets the title and toolbar text, then loads the first data.
     */
    private void initActivityMenu() {
        ((DevicePlayingActivity) getActivity()).setTitleText(getDeviceName());
        ((DevicePlayingActivity) getActivity()).setToolbarTitleRes(R.string.reset);
        loadDevice();
    }

    /**
     * =================加载数据=================
     */
    private void loadDevice() {
        // The session is kept in deviceConnector, which the receiver also reads; broadcasts are
        // ignored while it is null.
        deviceConnector = DeviceSession.getCurrentSession();
        if (deviceConnector != null) {
            try {
                // The cast assumes the session's device data is a SpeedBallDataBean; an exception
                // here leaves the views as inflated.
                updateSummary(deviceConnector.getCurrentInning(), (SpeedBallDataBean) deviceConnector.getDeviceData());
            } catch (Exception e) {

            }
        }
    }

    /**
     * The receiver is registered on the activity, not the fragment, so onDestroyView must
     * unregister it against the same activity.
     */
    private void registerSyncReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth_state_changed");
        filter.addAction("bluetooth_gsensor_data");
        filter.addAction("bluetooth_history_sync");
        getActivity().registerReceiver(syncReceiver, filter);
    }

    /**
     * 接收设备广播
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data == null || deviceConnector == null) return;
            // isAdded guards against touching views and resources after the fragment has been
            // detached while broadcasts still arrive.
            if (data == null || !isAdded()) return;
            // Live sensor data re-reads both the inning and the device data from the session,
            // rather than from the intent, and redraws everything.
            if (data.getAction().equals("bluetooth_gsensor_data")) {
                updateSummary(deviceConnector.getCurrentInning(), (SpeedBallDataBean) deviceConnector.getDeviceData());
            }
            if (data.getAction().equals("bluetooth_history_sync")) {
                // The state extra defaults to 0 when absent; only the values 2 and 4 lead to the
                // save, dialog and panel steps below.
                int syncState = data.getIntExtra("state", 0);
                if (syncState == 2 || syncState == 4) {
                    DeviceInfo deviceInfo = deviceConnector.getDeviceInfo();
                    if (device != null && deviceInfo != null) {
                        // 更新最后同步时间
                        device.setDevice_LastSyncTime(new Date());
                        // 刷新固件, 重写至数据库
                        device.setDevice_FirmwareVersion(deviceInfo.getFirmwareVersion());
                        device.setDevice_SoftVersion(deviceInfo.getSoftVersion());
                        device.setDevice_SoftSubVersion(deviceInfo.getSoftSubVersion());
                        MyDeviceDao.upsertDevice(device);
                    }
                    // The spring dialog and the hiding of the state panel run even when device or
                    // deviceInfo is null.
                    showSpringDialog();
                    refreshActivity();
                }
            }
            if (data.getAction().equals("bluetooth_state_changed")) {
                data.getIntExtra("state", 0);
            }
        }
    };

    /**
     * Prompts only while no spring factor is stored; the dialog cannot be cancelled and starts
     * with no item checked (-1). The chosen item's text is saved, so the prompt stops appearing
     * once a non-empty value exists.
     */
    private void showSpringDialog() {// 选择弹簧弹力系数
        final String[] SpringArray = getResources().getStringArray(R.array.spring_array);
        String data = SpringPrefs.getSpringFactor();
        if (Validator.isEmpty(data)) {// 尚未选择时弹出
            new MaterialDialog.Builder(getActivity()).itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    SpringPrefs.setSpringFactor(text.toString());
                    return false;
                }
            }).title(R.string.select_spring)
                    .items(SpringArray)
                    .cancelable(false)
                    .build().show();
        }
    }

    private void refreshActivity() {
        ((DevicePlayingActivity) getActivity()).hideStatePanel();
    }


    /**
     * ===============绑定数据===============
     */
    private void updateSummary(InningEntity inningEntity, final SpeedBallDataBean dataBean) {
        // 数据概述和分析
        if (dataBean != null) {
            critText.setText(dataBean.Inning_CritCount + "");
            aveFrequencyText.setText(dataBean.Inning_AveFrequency + "");
            maxFrequencyText.setText(dataBean.Inning_MaxFrequency + "");
        } else {
            critText.setText("--");
            aveFrequencyText.setText("--");
            maxFrequencyText.setText("--");
        }

        if (inningEntity != null) {
            // 绑定Inning数据
            countsText.setText(inningEntity.getInning_Count() + "");
            durationText.setText(DateUtils.formatClock(inningEntity.Inning_Duration));
            calorieText.setText(speedFormat.format(inningEntity.getInning_Calorie()));
            // 绑定Action柱形图
            updateBars(dataBean != null ? dataBean.getInning_Details() : null);
        } else {
            clearDisplay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (syncReceiver != null) {
            getActivity().unregisterReceiver(syncReceiver);
        }
    }

    /**
     * Public hook for callers to end the device session; the fragment's own views are left
     * unchanged.
     */
    public void stopSampling() {
        if (deviceConnector != null) {
            deviceConnector.clearSession();
        }
    }

    /**
     * Resets all six texts to "--" and clears the chart's values only when the chart has data.
     */
    public void clearDisplay() {
        countsText.setText("--");
        durationText.setText("--");
        calorieText.setText("--");
        critText.setText("--");
        aveFrequencyText.setText("--");
        maxFrequencyText.setText("--");

        // 清除柱形图
        if (barChart != null && barChart.getBarData() != null) {
            barChart.clearValues();
        }
    }

    /**
     * Runs once before any data arrives. Scaling is off and dragging is on, so the user can only
     * scroll sideways through the fixed-width window that updateBars sets.
     */
    private void configureChart() {
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setDragEnabled(true);
        barChart.setTouchEnabled(true);

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);

        barChart.setDescription("");

        /* Configure Legend */
        Legend l = barChart.getLegend();
        l.setEnabled(false);

        // 设置没有数据时⊙ω⊙效果
        barChart.setNoDataTextDescription("");
        barChart.setNoDataText("");

        barChart.setDragDecelerationEnabled(false);


        /* Configure XAxis */
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1);
        // With bars centred on whole-number x values and 0.6 wide, a minimum of -0.5 keeps the
        // first bar fully inside the axis. Granularity 1 gives one label per bar.
        xAxis.setAxisMinimum(-.5f);
        xAxis.setTextSize(11);
        xAxis.setTextColor(getResources().getColor(R.color.white));
        xAxis.setAxisLineColor(getResources().getColor(R.color.white));


        /* Configure YAxis */
        YAxis axisLeft = barChart.getAxisLeft();
        YAxis axixRight = barChart.getAxisRight();
        axixRight.setEnabled(false);
        // Forces exactly six evenly spaced labels from 0 up to the maximum that updateBars sets.
        axisLeft.setLabelCount(6, true);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setAxisMinimum(0f);
        axisLeft.setTextSize(11);
        axisLeft.setGridColor(getResources().getColor(R.color.colorTextTransWhite));
        axisLeft.enableGridDashedLine(5, 5, 1);
        axisLeft.setDrawZeroLine(false);
        axisLeft.setTextColor(getResources().getColor(R.color.white));
        axisLeft.setAxisLineColor(getResources().getColor(R.color.white));
    }

    private void updateBars(List<SpeedBarAction> detailList) {
        // getResources needs an attached fragment, so updates that arrive while detached are
        // dropped.
        if (!isAdded()) {
            return;
        }
        List<BarEntry> barEntries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        actions.clear();
        int maxValue = 0;
        if (detailList == null || detailList.size() == 0) {
            // Placeholder mode: ten transparent bars of height 1, with maxValue fixed at 100 so
            // the y-axis still has a range, and actions numbered 1 to 10.
            for (int i = 0; i < visibleBarCount; i++) {
                maxValue = 100;
                BarEntry barEntry = new BarEntry(i, 1);
                barEntries.add(barEntry);
                colors.add(getResources().getColor(R.color.transparent));
                SpeedBarAction action = new SpeedBarAction();
                action.setInning_Index(i + 1);
                actions.add(action);
            }
        } else {
            // actions holds the same SpeedBarAction objects as the detail list, in the same order
            // as the entries built below.
            actions.addAll(detailList);
            for (int i = 0; i < detailList.size(); i++) {
                BarEntry barEntry = new BarEntry(i, detailList.get(i).getInning_Power());
                maxValue = Math.max(maxValue, detailList.get(i).getInning_Power());
                // 数据源为0时按是否暴击着色, 否则显示灰色
                if (detailList.get(i).getData_Source() == 0) {
                    colors.add(detailList.get(i).isCrit() ? getResources().getColor(R.color.orange_FF8) : getResources().getColor(R.color.colorLightPrimary));
                } else {
                    colors.add(getResources().getColor(R.color.grey_B));
                }
                barEntries.add(barEntry);
            }
        }
        BarDataSet set = new BarDataSet(barEntries, "");
        set.setColors(colors);
        BarData barData = new BarData(set);
        barData.setBarWidth(0.6f);
        // 柱上不显示数值
        barData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        // bind to chart
        XAxis xAxis = barChart.getXAxis();
        // X 轴范围为 -0.5 至 数量-0.5
        xAxis.setAxisMaximum(barEntries.size() - .5f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis value is truncated to an index. Positions outside actions get an empty
                // label, and only source-0 actions show their inning index.
                int index = (int) value;
                String text = "";
                if (index < 0 || index >= actions.size()) {
                    // do nothing
                } else {
                    text = actions.get(index).getData_Source() == 0 ? actions.get(index).getInning_Index() + "" : "";
                }
                return text;
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        // 调整 Y 轴刻度
        int stepby = 1;
        if (maxValue >= 100000) {
            stepby = 10000;
        }
        int roundUpMax = SportUtils.roundUpStep(maxValue / stepby) * stepby;
        barChart.getAxisLeft().setAxisMaximum(roundUpMax);
        // 调整 Chart 与边界距离
        barChart.setViewPortOffsets(DensityUtils.toPx(getContext(), 30), DensityUtils.toPx(getContext(), 20), DensityUtils.toPx(getContext(), 30), DensityUtils.toPx(getContext(), 20));
        barChart.setData(barData);
        // 调整显示数量
        barChart.setVisibleXRangeMinimum(visibleBarCount);
        barChart.setVisibleXRangeMaximum(visibleBarCount);
        // Scrolls toward the right end over 400 ms, so the newest bars are visible after each
        // update.
        barChart.moveViewToAnimated(actions.size(), 0, YAxis.AxisDependency.LEFT, 400);
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                e.getX();
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }


}
