/*
 * Plots each stroke's speed and power as a pair of side-by-side bars in a scrollable
 * MPAndroidChart BarChart. It also writes the newest stroke's values into two text views.
 * initChart sets the fixed axis and touch options once, when the view is built. Each setValue call
 * then rebuilds the whole data set from the bean and scrolls to the newest group. The actions
 * field is shared with the X-axis label formatter, which reads it when the chart draws. reset
 * clears the bars and that list and returns the text to zero.
 */
package com.talvidex.lenwave.views.badminton_detail;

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
import com.talvidex.lenwave.device.bean.BadmintonAction;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.utils.SportUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 羽毛球数据详情，第2页
 */
public class BadmintonPagerView2 extends LinearLayout {

    private Context context;
    private BarChart barChart;
    /**
     * Read lazily by the axis formatter created in setChartValue, so replacing or clearing this
     * list changes the labels on the next redraw.
     */
    private List<BadmintonAction> actions;
    /**
     * The number of bar groups shown at once, and also the number of placeholder groups used when
     * there is no data.
     */
    private int visibleCount = 6;
    private boolean hasValue = false; //是否有数值
    private TextView speedValueView;
    private TextView powerValueView;
    
    public BadmintonPagerView2(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    
    public BadmintonPagerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    public BadmintonPagerView2(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        this.context = context;
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        View view  = LayoutInflater.from(context).inflate(R.layout.badminton_pager_view2, null, false);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        speedValueView = (TextView) view.findViewById(R.id.tv_speed_value);
        powerValueView = (TextView) view.findViewById(R.id.tv_power_value);
        barChart = (BarChart) view.findViewById(R.id.bar_chart);
        
        initChart();
    }
    
    /**
     * 初始化表格
     */
    private void initChart() {
        // With scaling off and dragging on, the user can only pan horizontally through the groups.
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setDragEnabled(true);
        barChart.setTouchEnabled(true);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setDescription("");
        barChart.getLegend().setEnabled(false); // 去除图例
        barChart.setNoDataTextDescription(""); // 没数据时的文本描述
        barChart.setDragDecelerationEnabled(false); //拖拽图表后，图表的运动是否持续减速      

        // 设置表格的各边距离
        float left = DensityUtils.dpToPx(context, 40);
        float top = 10;
        float right = DensityUtils.dpToPx(context, 30);
        float bottom = DensityUtils.dpToPx(context, 20);
        // These offsets are replaced each time setChartValue runs, which uses a 20 dp top offset
        // instead of the raw 10 px set here.
        barChart.setViewPortOffsets(left, top, right, bottom);
                                                                                            
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置 X 轴 在 表格 底部
        xAxis.setDrawGridLines(false); // 去除 对应相应刻度 画 虚线
        // A granularity of 1 keeps one label slot per group, since each group spans one X unit.
        xAxis.setGranularity(1f);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(context.getResources().getColor(R.color.white));
        xAxis.setAxisLineColor(context.getResources().getColor(R.color.white));

        YAxis axisLeft = barChart.getAxisLeft();
        YAxis axisRight = barChart.getAxisRight();

        axisRight.setEnabled(false); // 去除 右 边 Y 轴
        // Forcing exactly six labels spreads evenly spaced ticks from 0 to the maximum set in
        // setChartValue.
        axisLeft.setLabelCount(6, true);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setAxisMinimum(0f);
        axisLeft.setTextSize(11f); //设置Y轴文字的字体大小
        axisLeft.setGridColor(getResources().getColor(R.color.colorTextTransWhite)); 
        axisLeft.enableGridDashedLine(5f, 5f, 1f);
        axisLeft.setDrawZeroLine(false); //去除0刻度处那一条线
        axisLeft.setTextColor(context.getResources().getColor(R.color.white));
        axisLeft.setAxisLineColor(context.getResources().getColor(R.color.white));
    }
    
    /**
     * 设置数值
     * @param dataBean
     */
    public void setValue(BadmintonDataBean dataBean){
        if(!hasValue) {
            hasValue = true;
        }
        
        setChartValue(dataBean);
    }
    
    /**
     * 设置 表格数值
     * @param dataBean
     */
    private void setChartValue(BadmintonDataBean dataBean){
        List<Integer> speedColors = new ArrayList<>();
        List<Integer> powerColors = new ArrayList<>();
        List<BarEntry> speedEntries = new ArrayList<>();
        List<BarEntry> powerEntries = new ArrayList<>();
        
        //设置 最大数值 柱子值 颜色
        actions = dataBean.getInning_Details();
        // The ceiling starts from the bean's recorded maxima and can only grow in the loop below.
        int maxValue = Math.max(dataBean.getInning_MaxSpeed(),dataBean.getInning_MaxPower());
        if(actions != null && actions.size() > 0  ){
            for (int i = 0; i < actions.size(); i++) {
                BadmintonAction action = actions.get(i);
                speedEntries.add(new BarEntry(i, action.getInning_Speed()));
                powerEntries.add(new BarEntry(i, action.getInning_Power()));
                // The loop uses the sum of each stroke's speed and power, not the larger of the
                // two. For example, speed 120 and power 80 raise maxValue to at least 200.
                maxValue = Math.max(maxValue, action.getInning_Speed() + action.getInning_Power());
                
                // Strokes whose Data_Source is 1 are drawn grey in both bars; all other sources
                // use blue for speed and green for power.
                if (action.getData_Source() == 1){
                    speedColors.add(getResources().getColor(R.color.grey_B));
                    powerColors.add(getResources().getColor(R.color.grey_B));
                }else {
                    speedColors.add(getResources().getColor(R.color.blue_5));
                    powerColors.add(getResources().getColor(R.color.green_4));
                }
            }
            //设置数据值到 文本框中
            BadmintonAction newestAction = actions.get(actions.size() - 1);
            // These labels are built differently from reset, which uses the same prefix with a
            // literal 0.
            speedValueView.setText(context.getString(R.string.string_speed) +": " + newestAction.getInning_Speed() + " KM/H");
            powerValueView.setText(context.getString(R.string.string_power) + ": " + newestAction.getInning_Power() + " N");
        }else{
            // With no strokes, six invisible bars of height 10 and numbered placeholder actions
            // keep the axis and grid laid out, with the axis top derived from 100.
            actions =  new ArrayList<>();
            for (int i = 0; i < visibleCount; i++) {
                speedEntries.add(new BarEntry(i, 10));
                powerEntries.add(new BarEntry(i, 10));
                maxValue = 100;
                speedColors.add(getResources().getColor(R.color.transparent));
                powerColors.add(getResources().getColor(R.color.transparent));
                BadmintonAction action = new BadmintonAction();
                action.setInning_Index(i+ 1);
                actions.add(action);
            }
        }
        
        BarDataSet speedSet = new BarDataSet(speedEntries, "");
        BarDataSet powerSet = new BarDataSet(powerEntries, "");
        speedSet.setColors(speedColors);
        powerSet.setColors(powerColors);
        
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(speedSet);
        dataSets.add(powerSet);
        BarData barData = new BarData(dataSets);
        XAxis xAxis = barChart.getXAxis();
        
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setCenterAxisLabels(true);
        // Each label is looked up by group index in the current actions list, so it follows
        // whatever that list holds when the chart draws.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                if(index >= 0 && index < actions.size()){
                    // Only strokes with Data_Source 0 get a number, their Inning_Index; other
                    // sources and out-of-range indexes get a blank label.
                    if (actions.get(index).getData_Source() != 0){
                        return "";
                    } else {
                        return actions.get(index).getInning_Index() + "";
                    }
                }else {
                    return "";
                }
            }
            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        // Large ceilings are rounded in steps of 10000, using integer division. For example,
        // 123456 becomes 12, is passed to roundUpStep, and the result is multiplied back by 10000.
        // Values below 100000 are rounded as they are.
        int unit = 1;
        if (maxValue >= 100 * 1000){
            unit = 10000;
        }
        barChart.getAxisLeft().setAxisMaximum(SportUtils.roundUpStep(maxValue/unit) * unit);

        // 设置表格的各边距离
        float left = DensityUtils.dpToPx(context, 40);
        float top = DensityUtils.dpToPx(context, 20);
        float right = DensityUtils.dpToPx(context, 30);
        float bottom = DensityUtils.dpToPx(context, 20);
        barChart.setViewPortOffsets(left, top, right, bottom);

        // setData must come before the next steps, which read barChart.getBarData().
        barChart.setData(barData);

        // Every bar value label is blanked, so only the axes show numbers.
        barData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });

        // The bar width must be set before the group width is computed and the bars are grouped.
        barData.setBarWidth(0.39f);
        // Group width is 2 × (0.39 + 0.01) + 0.2 = 1.0, so the X axis ends at the number of
        // strokes and group i spans i to i + 1.
        xAxis.setAxisMaximum(barChart.getBarData().getGroupWidth(0.2f, 0.01f) * speedEntries.size());
        // Grouping from 0 with the same spacing used above packs each speed/power pair into its
        // own unit, so the centred labels sit under each pair.
        barData.groupBars(0, 0.2f, 0.01f);

        // Setting both minimum and maximum to the same value fixes the window at six groups,
        // however much data there is.
        barChart.setVisibleXRangeMinimum(visibleCount);
        barChart.setVisibleXRangeMaximum(visibleCount);

        // Scrolls over 400 ms toward the right end, where the newest stroke's group sits.
        barChart.moveViewToAnimated(actions.size(), 0, YAxis.AxisDependency.LEFT, 400);//动画移动

    }

    /**
     * 重置
     */
    public void reset(){
        // Bar data exists only after setChartValue has run, and that run always assigns actions,
        // so the clear below has a list to work on.
        if(barChart != null && barChart.getBarData() != null){
            barChart.clearValues();
            // Emptying the shared list makes the formatter return blank for every index.
            actions.clear();
            barChart.moveViewToX(0);
        }

        speedValueView.setText(context.getString(R.string.string_speed) + ": 0 KM/H");
        powerValueView.setText(context.getString(R.string.string_power) + ": 0 N");
    }
}
