/*
 * Plots each stroke's speed and power as a pair of grouped bars in a horizontally draggable chart
 * that shows six groups at a time, and shows the newest stroke's values in two text views. The
 * constructors inflate the layout and apply the fixed chart styling once. Each setValue then
 * rebuilds the datasets, colours, x-axis label formatter and y-axis top from the bean and scrolls
 * toward the newest group. The actions field is shared with that label formatter, which reads it
 * whenever the chart draws. reset clears the chart values, the list and the texts.
 */
package com.talvidex.lenwave.views.pingpong;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.device.bean.PingPongAction;
import com.talvidex.lenwave.device.bean.PingPongDataBean;
import com.talvidex.lenwave.utils.SportUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 第二个图标
 */

public class PingPongPagerView2 extends LinearLayout {

    private Context context;

    private BarChart chart;

    private TextView speedText;

    private TextView powerText;

    /**
     * Read by the x-axis formatter at draw time to label each group. setChartValue replaces it
     * with the bean's detail list, or with a placeholder list when there is no data.
     */
    private List<PingPongAction> actions;

    /**
     * Both the width of the viewport in groups and the number of placeholder groups drawn when
     * there is no data.
     */
    private int visibleCount = 6;

    private boolean hasData = false;

    public PingPongPagerView2(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PingPongPagerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PingPongPagerView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.badminton_pager_view2, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        speedText = (TextView) view.findViewById(R.id.tv_speed_value);
        powerText = (TextView) view.findViewById(R.id.tv_power_value);
        chart = (BarChart) view.findViewById(R.id.bar_chart);
        configChart();
    }

    /**
     * Turns off zoom, description and legend; allows drag without fling; draws only the left axis,
     * pinned at 0 with six evenly forced labels and a dashed grid.
     */
    private void configChart() {
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setDragEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.setDescription("");
        chart.getLegend().setEnabled(false);
        chart.setNoDataTextDescription("");
        chart.setDragDecelerationEnabled(false);
        // Left 40dp, right 30dp and bottom 20dp are converted from dp, but the top 10 is raw
        // pixels; setChartValue later replaces these offsets with a 20dp top.
        chart.setViewPortOffsets(DensityUtils.dp2px(context, 40f), 10, DensityUtils.dp2px(context, 30f), DensityUtils.dp2px(context, 20f));
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // A step of 1 keeps x labels on whole group positions.
        xAxis.setGranularity(1f);
        xAxis.setTextSize(11);
        xAxis.setTextColor(context.getResources().getColor(R.color.white));
        xAxis.setAxisLineColor(context.getResources().getColor(R.color.white));

        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        leftAxis.setLabelCount(6, true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisMinimum(0);
        leftAxis.setTextSize(11);
        leftAxis.setGridColor(getResources().getColor(R.color.colorTextTransWhite));
        leftAxis.enableGridDashedLine(5, 5, 1);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setTextColor(context.getResources().getColor(R.color.white));
        leftAxis.setAxisLineColor(context.getResources().getColor(R.color.white));
    }

    public void setValue(PingPongDataBean data) {
        if (!hasData){
            hasData = true;
        }
        setChartValue(data);
    }

    private void setChartValue(PingPongDataBean data) {

        List<Integer> colorList1 = new ArrayList<>();
        List<Integer> colorList2 = new ArrayList<>();
        // yVals1 holds speeds and yVals2 powers, with one entry and one colour per action at x =
        // index.
        List<BarEntry> yVals1 = new ArrayList<>();
        List<BarEntry> yVals2 = new ArrayList<>();
        actions = data.getInning_Details();
        // Seeded with the bean's larger maximum, then raised by any stroke whose speed plus power
        // is higher.
        int maxValue = Math.max(data.getInning_MaxSpeed(), data.getInning_MaxPower());
        int maxRound;
        if (actions != null && actions.size() > 0) {
            for (int i = 0; i < actions.size(); i++) {
                PingPongAction action = actions.get(i);
                yVals1.add(new BarEntry(i, action.getInning_Speed()));
                yVals2.add(new BarEntry(i, action.getInning_Power()));
                maxValue = Math.max(maxValue, action.getInning_Speed() + action.getInning_Power());
                // Strokes from source 1 draw both bars grey and get no x label from the formatter;
                // all others draw blue speed and green power.
                if (action.getData_Source() == 1) {
                    colorList1.add(getResources().getColor(R.color.grey_B));
                    colorList2.add(getResources().getColor(R.color.grey_B));
                } else {
                    colorList1.add(getResources().getColor(R.color.blue_5));
                    colorList2.add(getResources().getColor(R.color.green_4));
                }
            }

            PingPongAction lastData = actions.get(actions.size() - 1);
            speedText.setText(context.getString(R.string.string_speed) + ": " + lastData.getInning_Speed() + " KM/H");
            powerText.setText(context.getString(R.string.string_power) + ": " + lastData.getInning_Power() + " N");

        } else {
            // placeholder bars so the chart keeps its layout without data
            actions = new ArrayList<>();
            // Six transparent bars of height 10 on a 0–100 axis, each with a placeholder action
            // indexed 1 to 6, so the formatter has an action for every group.
            for (int i = 0; i < visibleCount; i++) {
                yVals1.add(new BarEntry(i, 10));
                yVals2.add(new BarEntry(i, 10));
                maxValue = 100;
                colorList1.add(getResources().getColor(R.color.transparent));
                colorList2.add(getResources().getColor(R.color.transparent));
                PingPongAction action = new PingPongAction();
                action.setInning_Index(i + 1);
                actions.add(action);
            }
        }

        // Dataset order sets bar order: groupBars puts speed on the left and power on the right
        // within each group.
        BarDataSet set1 = new BarDataSet(yVals1, "");
        BarDataSet set2 = new BarDataSet(yVals2, "");
        set1.setColors(colorList1);
        set2.setColors(colorList2);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);

        BarData data1 = new BarData(dataSets);

        XAxis xAxis = chart.getXAxis();
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Centred labels sit in the middle of each group: group i spans i to i+1, so its
                // label is at i + 0.5 and the cast gives i. Positions outside the list return "".
                int v = (int) value;
                if (v < 0 || v >= actions.size()) {
                    return "";
                } else {
                    if (actions.get(v).getData_Source() == 0) {
                        return "" + actions.get(v).getInning_Index();
                    } else {
                        return "";
                    }
                }
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        // Values of 100000 or more are scaled down by 10000 before rounding, then scaled back up.
        // For example, 254321 becomes 25 through integer division, is rounded by
        // SportUtils.roundUpStep, then is multiplied by 10000. Smaller values are rounded
        // directly.
        if (maxValue < 100000) {
            maxRound = 1;
        } else {
            maxRound = 10000;
        }
        maxValue = maxValue / maxRound;
        maxValue = SportUtils.roundUpStep(maxValue);
        maxValue = maxValue * maxRound;
        chart.getAxisLeft().setAxisMaximum(maxValue);
        chart.setViewPortOffsets(DensityUtils.dp2px(context, 40f), DensityUtils.dp2px(context, 20f), DensityUtils.dp2px(context, 30f), DensityUtils.dp2px(context, 20f));
        chart.setData(data1);
        // Hides the value text on every bar.
        data1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        // With width 0.39, bar space 0.01 and group space 0.2, a group is (0.39 + 0.01) × 2 + 0.2
        // = 1.0 wide. The x maximum therefore equals the group count; for example, 8 strokes give
        // 8.
        data1.setBarWidth(0.39f);
        float groupCount = yVals1.size();
        float start = 0f;
        float groupSpace = 0.2f;
        float barSpace = 0.01f; // x2 dataset
        xAxis.setAxisMaximum(chart.getBarData().getGroupWidth(groupSpace, barSpace) * groupCount);
        // Grouping uses the bar width set above, so the width has to be set first.
        data1.groupBars(start, groupSpace, barSpace);

        // Equal minimum and maximum fix the viewport at exactly six x units, which is six groups.
        chart.setVisibleXRangeMinimum(visibleCount);
        chart.setVisibleXRangeMaximum(visibleCount);

        // Animates over 400 ms toward x equal to the action count, the right edge of the last
        // group, so the newest strokes come into view.
        chart.moveViewToAnimated(actions.size(), 0, YAxis.AxisDependency.LEFT, 400);
    }

    public void reset() {
        // The chart and list are touched only once data has been set; the speed and power texts
        // are reset in every case.
        if (chart != null && chart.getBarData()!=null) {
            chart.clearValues();
            actions.clear();
            chart.moveViewToX(0f);
        }
        speedText.setText(context.getString(R.string.string_speed) + ": 0 KM/H");
        powerText.setText(context.getString(R.string.string_power) + ": 0 N");
    }
}
