/*
 * Shows the last 31 days of cycling as a scrollable line chart of daily distance, with the stats
 * of one chosen day under it. onCreateView runs the steps in a fixed order: bind views, create the
 * DAO, style the chart, load data, then show and highlight the newest day. loadRecentData queries
 * one day at a time and fills runningHistory, the chart entries and dateLabels in the same
 * oldest-first order, so a point's x value is also its index in both lists. Picking a point passes
 * that day's record to showData, which keeps it in selectedData and fills the stats. Tapping the
 * distance value opens the detail screen for selectedData.
 */
package com.talvidex.lenwave.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.RunningHistoryDetailActivity;
import com.talvidex.lenwave.core.db.dao.RunningInningFileDao;
import com.talvidex.lenwave.entities.RunningTodayData;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.views.MyMarkerView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CyclingHistoryFragment extends AbstractFragment {

    /**
     * Used both to format the distance text and, in the click handler, to parse it back. This
     * keeps the tap check consistent with what is shown. Example: 12345 m gives 12.345 km, shown
     * as "12.3".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    private RunningInningFileDao runningDataDao;
    private LineChart lineChart;
    /**
     * Set only by showData and read by the click handler. It is null only when showData was given
     * null.
     */
    private RunningTodayData selectedData;
    //view
    private TextView curValView, distanceView, calorieView;
    private TextView durationView, distanceLabelView,curValUnitView;
    private TextView dateView;
    private LinearLayout dateLayout;
    /**
     * Labels in "M/D" form. Entry i of this list labels x position i on the chart.
     */
    private List<String> dateLabels=new ArrayList<>();
    /**
     * Days queried, today included. The x positions run from 0 (30 days ago) to dayCount-1 = 30
     * (today).
     */
    private int dayCount=31;
    //骑行数据列表
    private List<RunningTodayData> runningHistory=new ArrayList<>();
    /**
     * The most x positions visible at once. With 31 days loaded, the chart has to be dragged to
     * see older days.
     */
    private int visibleRange=13;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_movement_history, null);
        bindViews(view);
        // Must exist before loadChartData, which reaches the DAO through queryRunningData.
        runningDataDao=new RunningInningFileDao(getContext());
        configureChart();
        loadChartData();
        // Called after loadChartData so the limit applies to the data the chart now holds.
        lineChart.setVisibleXRangeMaximum(visibleRange);
        // Shows the newest (today's) record. An empty history passes null, and showData then fills
        // zeroed stats.
        showData(runningHistory!=null&&runningHistory.size()>0?runningHistory.get(runningHistory.size()-1):null);
        bindClickListener();
        //默认选中最近一天
        if(runningHistory!=null&&runningHistory.size()>0){
            lineChart.highlightValue(runningHistory.size()-1,0);
            // Scrolls the 13-position window so that today, at x = size-1, is in view.
            lineChart.moveViewToX(runningHistory.size()-1);
        }
        return view;
    }



    private void bindViews(View rootView) {
        dateView=(TextView)rootView.findViewById(R.id.tv_date);
        distanceView = (TextView) rootView.findViewById(R.id.distanceVal);
        durationView = (TextView) rootView.findViewById(R.id.durationVal);
        curValView = (TextView) rootView.findViewById(R.id.tv_curVal);
        calorieView = (TextView) rootView.findViewById(R.id.calorieVal);
        //默认隐藏日期
        dateLayout=(LinearLayout) rootView.findViewById(R.id.dateView);
        dateLayout.setVisibility(View.GONE);

        lineChart = (LineChart) rootView.findViewById(R.id.lineChart);
        curValUnitView = (TextView) rootView.findViewById(R.id.cur_val_unit);

        distanceLabelView = (TextView) rootView.findViewById(R.id.distanceLabel);
        // The slot named distanceVal receives the round count in fillStats, so its label is
        // changed to match. The main value carries the kilometre unit.
        distanceLabelView.setText(getString(R.string.times));
        curValUnitView.setText(getString(R.string.kilometer_unit));
    }

    @Override
    public String getName() {
        return "CyclingHistoryFragment";
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.cycling);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public void refreshData() {

    }

    /**
     * 显示骑行数据
     * @param runningData
     */
    private void showData(RunningTodayData runningData){
        // A null record is replaced by a new RunningTodayData, so fillStats never gets null.
        // selectedData keeps the null, though.
        selectedData=runningData;
        if(runningData!=null){
            fillStats(runningData);
        }else{
            fillStats(new RunningTodayData());
        }
    }

    /**
     * 显示骑行数据
     * @param todayData
     */
    private void fillStats(RunningTodayData todayData) {
        // Converts units for display: mile is divided by 1000 for km, and duration by 60 for
        // minutes. For example, duration 1830 gives "30.5min".
        dateView.setText(todayData.getDate());
        //当前数值
        curValView.setText(decimalFormat.format(todayData.mile/1000f) + "");
        durationView.setText(decimalFormat.format(todayData.duration/60d) + "min");
        distanceView.setText(todayData.round + "");
        calorieView.setText(decimalFormat.format(todayData.calories) + "kCal");
    }

    /**
     * 配置图表
     */
    private void configureChart() {
        // Dragging is on and zoom is off, so the visible window can only be scrolled, never
        // widened. Both Y axes are disabled, so only the gray bottom X axis is drawn.
        lineChart.setDescription("");
        lineChart.setScaleEnabled(false); // 是否可以缩放
        lineChart.setDragEnabled(true);// 是否可以拖拽
        lineChart.setTouchEnabled(true);

        //右侧坐标
        YAxis rightYAxis = lineChart.getAxisRight();
        rightYAxis.removeAllLimitLines();
        rightYAxis.setEnabled(false);

        //x轴
        XAxis xl = lineChart.getXAxis();
        xl.removeAllLimitLines();
        xl.setAxisLineColor(getActivity().getResources().getColor(R.color.colorGray));
        xl.setTextColor(getActivity().getResources().getColor(R.color.colorGray));
        xl.setDrawGridLines(false);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setAxisLineWidth(1f);
        //左侧坐标
        YAxis leftYAxis = lineChart.getAxisLeft();
        leftYAxis.removeAllLimitLines();
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setEnabled(false);
    }

    /**
     * 加载表格内容
     */
    private void loadChartData(){
        // Builds one data set from loadRecentData. The data, formatters, listener and marker are
        // set only when entries exist.
        ArrayList<ILineDataSet> dataSets=new ArrayList<>();
        ArrayList<Entry> values=new ArrayList<>();
        ArrayList<Entry> recentData=loadRecentData();
        if(recentData!=null&&recentData.size()>0){
            values.addAll(recentData);
            LineDataSet lineDataSet1=new LineDataSet(values,getString(R.string.distance));
            lineDataSet1.setColor(getActivity().getResources().getColor(R.color.colorPrimary));
            lineDataSet1.setFillDrawable(ContextCompat.getDrawable(getContext(),R.drawable.fade_device_nodata_linechart));
            lineDataSet1.setValueTextColor(getActivity().getResources().getColor(R.color.colorText));
            lineDataSet1.setLineWidth(2f);
            lineDataSet1.setValueTextSize(15f);
            lineDataSet1.setCircleColor(getActivity().getResources().getColor(R.color.colorPrimary));
            // Returns an empty string so no number is drawn above each point; the marker view
            // shows the value instead.
            lineDataSet1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return "";
                }
            });
            lineDataSet1.setDrawFilled(false);
            lineDataSet1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            lineDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet1.setCircleRadius(3f);
            dataSets.add(lineDataSet1);
            LineData lineData=new LineData(dataSets);
            //x 轴
            lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Maps an axis value to its date label by index. For example, 30 gives today's
                    // "M/D", while negative values or values past the last index give "".
                    if(dateLabels!=null&&dateLabels.size()>0){
                        if((value>=0&&value<=dateLabels.size()-1)){
                            return dateLabels.get((int)value);
                        }else{
                            return "";
                        }
                    }
                    return "";
                }

                @Override
                public int getDecimalDigits() {
                    return 0;
                }
            });
            //x轴图标选中监听
            lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // The entry's x equals its index in runningHistory, because both were built in
                    // the same loop. The size check guards against an index outside the list.
                    int index=(int)e.getX();
                    if(runningHistory.size()>index){
                        RunningTodayData data=runningHistory.get(index);
                        showData(data);
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });
            LayerDrawable lay= (LayerDrawable) getResources().getDrawable(R.drawable.bg_markview);
            // The marker's background is the layer at index 2 of the bg_markview layer drawable.
            MyMarkerView mv = new MyMarkerView (getContext(), R.layout.custom_marker_view,"Float",lay.getDrawable(2));
            // set the marker to the chart
            lineChart.setMarker(mv);
            lineChart.setDrawGridBackground(false);
            lineChart.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            // Data is set last, after the formatter, listener and marker are in place.
            lineChart.setData(lineData);
        }
    }

    /**
     * Walks back from today: i = 0 is today and i = 30 is 30 days ago. Each item is inserted at
     * the front, so the lists end up oldest first. Each entry's x is dayCount-1-i, so today sits
     * at 30 and the oldest day at 0. Distance is stored in km rounded to one decimal; for example,
     * 12345 m becomes 12.3.
     */
    private ArrayList<Entry> loadRecentData(){
        ArrayList<Entry> values=new ArrayList<>();
        values.clear();
        // Only runningHistory is reset here, while values is newly created. Day i is added to all
        // three lists in step.
        runningHistory.clear();
        Calendar calendar=Calendar.getInstance();
        for(int i=0;i<dayCount;i++){
            int year=calendar.get(Calendar.YEAR);
            // Calendar months start at 0, so 1 is added for the query and the label. For example,
            // MONTH 2 becomes March (3).
            int month=calendar.get(Calendar.MONTH)+1;
            int day=calendar.get(Calendar.DAY_OF_MONTH);
            RunningTodayData runningData=queryRunningData(year,month,day);
            if(runningData!=null){
                runningHistory.add(0,runningData);
                values.add(0,new Entry(dayCount-1-i,(float)SportUtils.roundDouble((double)(runningData.mile/1000f),1)));
            }else{
                // A placeholder that holds only the date and plots at 0. It keeps every day at its
                // own index even when nothing was recorded.
                RunningTodayData todayData=new RunningTodayData();
                todayData.date= SportUtils.formatDate(year,month,day);
                runningHistory.add(0,todayData);
                values.add(0,new Entry(dayCount-1-i,0));
            }
            dateLabels.add(0,month+"/"+day);
            // Calendar carries month and year changes itself. For example, one day before March 1
            // is the last day of February.
            calendar.add(Calendar.DAY_OF_MONTH,-1);
        }
        return values;
    }
    /**
     * 添加点击事件监听
     */
    private void bindClickListener(){
        curValView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开记录详情页
                float cur;
                try{
                    // Re-reads the shown distance instead of the record. A parse failure counts as
                    // 0, and the detail screen opens only for a distance above 0 with a record
                    // selected.
                    cur=decimalFormat.parse(curValView.getText().toString().trim()).floatValue();
                }catch(ParseException ex){
                    cur=0;
                }
                if(cur>0&&selectedData!=null){
                    Intent intent =new Intent(getContext(), RunningHistoryDetailActivity.class);
                    intent.putExtra("RunningTodayData",selectedData);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 查询运动数据
     * @return
     */
    private RunningTodayData queryRunningData(int year, int month, int day){
        // Returns the first record the DAO gives for that date, or null when there is none.
        List<RunningTodayData> runningDatas = runningDataDao.getTodayData(year, month, day, 6);
        if (runningDatas != null && runningDatas.size() > 0) {
            return runningDatas.get(0);
        }
        return null;
    }

}
