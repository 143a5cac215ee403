/*
 * Shows pedometer step history as a line chart with week, month and year tabs, plus a summary of
 * one selected period. loadChart rebuilds the entities and labels lists through buildChartEntries.
 * That method queries StepDao once per slot and fills each gap with a zero-step placeholder, so
 * both lists always hold one item per chart point, oldest first, and each entry's x value doubles
 * as its list index. Chart selection and tab clicks go through showEntity, which records
 * selectedEntity and refreshes the text summary. chartMode is set by loadChart and decides how
 * dates are printed in the summary and in shareToday.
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
import com.talvidex.lenwave.activities.PedometerShareActivity;
import com.talvidex.lenwave.activities.RunningHistoryDetailActivity;
import com.talvidex.lenwave.core.db.StepDao;
import com.talvidex.lenwave.core.db.dao.RunningInningFileDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.entities.ShareParamEntity;
import com.talvidex.lenwave.views.MyMarkerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Pedometer step history shown as a line chart.
 */
public class PedometerHistoryFragment extends AbstractFragment {

    /**
     * Formats the day-level date shown in the summary and the share data for the week and 30-day
     * charts.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Keeps at most one fractional digit, so 12.34 becomes "12.3" and 5.0 becomes "5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#0.#");
    /**
     * Number of points in the week chart and of months in the year chart; the 30-day chart uses
     * its own literal 30.
     */
    final int dayCount = 7;
    private LineChart lineChart;
    private TextView mTvMonth;
    private TextView mTvweek;
    private TextView mTvyear;
    private TextView distanceView;
    private TextView durationView;
    private TextView calorieView;
    private TextView mTvCurVal;
    private TextView unitView;
    private TextView dateView;
    //Week / month / year tabs
    private LinearLayout dateTabs;
    private RunningInningFileDao dbHelper;
    /**
     * Filled by initCalendar with today's date; month is 1-based.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    private int dayOfWeek;


    /**
     * Kept parallel to labels and the chart entries, so index i holds the data behind x = i,
     * oldest first. It is cleared and refilled on every loadChart.
     */
    private List<PedometerEntity> entities = new ArrayList<>();
    /**
     * X-axis text for each point index, such as "3/14" for a day or "3" for a month.
     */
    private List<String> labels = new ArrayList<>();
    /**
     * The entity shown in the summary; the step-count click and shareToday read it.
     */
    private PedometerEntity selectedEntity;

    //Selected chart range
    private int chartMode = 0x1128;

    public PedometerHistoryFragment() {

    }

    public static PedometerHistoryFragment newInstance() {
        PedometerHistoryFragment fragment = new PedometerHistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_movement_history, null);
        // Views are bound before initListeners and initChart use them, and the chart is configured
        // before loadChart gives it data.
        initViews(rootView);
        dbHelper = new RunningInningFileDao(getContext());
        initCalendar();

        initListeners();

        initChart();
        loadChart(4392);
        // The summary starts on the last slot, which is the newest because entities is ordered
        // oldest first.
        showEntity(entities.size() > 0 ? entities.get(entities.size() - 1) : null);
        if (entities != null && entities.size() > 0) {
            lineChart.highlightValue(entities.size() - 1, 0);
        }
        return rootView;
    }
    private void initViews(View rootView) {
        dateView = (TextView) rootView.findViewById(R.id.tv_date);
        distanceView = (TextView) rootView.findViewById(R.id.distanceVal);
        durationView = (TextView) rootView.findViewById(R.id.durationVal);
        mTvCurVal = (TextView) rootView.findViewById(R.id.tv_curVal);
        calorieView = (TextView) rootView.findViewById(R.id.calorieVal);
        lineChart = (LineChart) rootView.findViewById(R.id.lineChart);
        dateTabs = (LinearLayout) rootView.findViewById(R.id.dateView);
        mTvweek = (TextView) rootView.findViewById(R.id.tv_week);
        mTvMonth = (TextView) rootView.findViewById(R.id.tv_month);
        mTvyear = (TextView) rootView.findViewById(R.id.tv_year);
        unitView = (TextView) rootView.findViewById(R.id.cur_val_unit);
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.pedometer);

    }

    @Override
    public void onFlingOver(int velocityY, long duration) {
    }

    @Override
    public String getName() {
        return "PedometerHistoryFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void refreshData() {

    }

    private void initCalendar() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get 1 to 12.
        month = calendar.get(Calendar.MONTH) + 1;
        // get the day of the month
        dayOfMonth = calendar.get(Calendar.DATE);
        // get the day of the week
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    }

    private void initChart() {
        // The chart can be dragged but not zoomed. Both Y axes are disabled, leaving only the
        // bottom X axis, so step values are read from the marker and the summary.
        lineChart.setDescription("");
        lineChart.setScaleEnabled(false);
        lineChart.setDragEnabled(true);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.removeAllLimitLines();
        rightAxis.setEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.removeAllLimitLines();
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.colorGray));
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.colorGray));
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(1f);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);

    }

    private void showEntity(PedometerEntity entity) {
        // A null entity clears the summary through a blank PedometerEntity, but selectedEntity
        // stays null.
        selectedEntity = entity;
        if (entity != null) {
            updateSummary(entity);
        } else {
            updateSummary(new PedometerEntity());
        }
    }
    /**
     * Shows date, distance, steps and calories of the given entity
     */
    private void updateSummary(PedometerEntity entity) {
        // 4400 is the year chart, whose slots are months, so the date is printed as a year-month
        // label. A null date leaves the previous text in place.
        if (chartMode == 4400){
            if (entity.getDate() != null) {
                dateView.setText(DateUtils.formatYearMonthLabel(entity.getDate()));
            }
        }else {
            if (entity.getDate() != null) {
                dateView.setText(dateFormat.format(entity.getDate()));
            }
        }
        // Distance is floored before formatting, so 1234.7 shows as "1234m".
        distanceView.setText(decimalFormat.format(Math.floor(entity.getDistance())) + "m");
        mTvCurVal.setText(entity.getSteps() + "");
        calorieView.setText(decimalFormat.format(entity.getCalories()) + "kCal");
    }
	/*
     * Load the chart data and show it on the chart
	 */

    private void loadChart(int chartType) {
        // Set first because updateSummary and shareToday, which run after this, format their dates
        // by mode.
        chartMode = chartType;
        List<Entry> lineEntries = new ArrayList<>();
        // Also refills entities and labels, which the axis formatter and the selection listener
        // below read.
        ArrayList<Entry> entries = buildChartEntries(chartType);
        lineEntries.addAll(entries);
        LineDataSet myset = new LineDataSet(lineEntries, "步数");
        myset.setColor(getActivity().getResources().getColor(R.color.colorPrimary));
        myset.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_device_nodata_linechart));
        myset.setValueTextColor(getActivity().getResources().getColor(R.color.colorText));
        myset.setLineWidth(2f);
        myset.setValueTextSize(15f);

        myset.setCircleColor(getActivity().getResources().getColor(R.color.colorPrimary));
        // Returns an empty string so no numbers are drawn above the points; values appear through
        // the marker and the summary instead.
        myset.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        myset.setDrawFilled(false);
        myset.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        myset.setAxisDependency(YAxis.AxisDependency.LEFT);
        myset.setCircleRadius(3f);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(myset);
        LineData data = new LineData(dataSets);
        lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis value is a point index into labels, which buildChartEntries filled in
                // the same order as the entries.
                return labels == null ? "" + (int) value : labels.get((int) value);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {

                // X is the slot index, and entities shares that order, so it maps straight to the
                // period's data.
                int pos = (int) entry.getX();
                if (entities != null && entities.size() > 0 && pos < entities.size()) {
                    showEntity(entities.get(pos));
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // The layer at index 2 of bg_markview is given to the marker view.
        LayerDrawable d = (LayerDrawable) getResources().getDrawable(R.drawable.bg_markview);
        MyMarkerView markerview = new MyMarkerView(getContext(), R.layout.custom_marker_view
                ,"Integer",d.getDrawable(2));
        lineChart.setMarker(markerview);
        lineChart.setDrawGridBackground(false);
        lineChart.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        lineChart.setData(data);
        // Selects the newest point, which is last because entries run oldest first.
        if (entities != null && entities.size() > 0) {
            lineChart.highlightValue(entities.size() - 1, 0);
        }
    }

    /**
     * Build a chart
     */
    private ArrayList<Entry> buildChartEntries(int chartType) {
        ArrayList<Entry> lineEntries = new ArrayList<>();
        lineEntries.clear();
        // All three lists are rebuilt together so that their indices stay aligned.
        labels.clear();
        entities.clear();
        PedometerEntity entity = null;
        Calendar calendar = Calendar.getInstance();
        // Week chart: walks back one day at a time from today, for dayCount days.
        if (chartType == 4392) {
            for (int i = 0; i < dayCount; i++) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);
                entity = queryEntity(year, month, day);
                if (entity != null) {
                    //Insert at the front so the oldest day comes first
                    entities.add(0, entity);
                    // Iteration i is i days before today. With x = dayCount - 1 - i, today gets x
                    // 6 and six days ago gets x 0, and inserting at the front makes list index
                    // equal x.
                    lineEntries.add(0, new Entry(dayCount - 1 - i, entity.getSteps()));
                } else {
                	/*
                	 * No record: add an empty entity for that date with zero steps
                	 */
                    PedometerEntity itemEntity = new PedometerEntity();
                    // The placeholder keeps the slot's date so the summary can still show it.
                    itemEntity.date = DateUtils.startOfDay(DateUtils.buildDate(year, month, day, 0, 0, 0));
                    entities.add(0, itemEntity);
                    lineEntries.add(0, new Entry(dayCount - 1 - i, 0));
                }
                labels.add(0, month + "/" + day);
                calendar.add(Calendar.DATE, -1);
            }
        } else if (chartType == 4400) {
            // Year chart: moves to the first day of the current month, then steps back one month
            // per slot, for dayCount months.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
            for (int i = 0; i < dayCount; i++) {
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);
                int day = calendar.get(Calendar.DATE);

                entity = queryEntity(year, month, 0);
                if (entity != null) {
                    entities.add(0, entity);
                    lineEntries.add(0, new Entry(dayCount - 1 - i, entity.getSteps()));
                } else {
                	/*
                	 * No record: add an empty entity for that date with zero steps
                	 */
                    PedometerEntity itemEntity = new PedometerEntity();
                    // The placeholder date is the first of that month, because the calendar stays
                    // on day 1.
                    itemEntity.date = DateUtils.startOfDay(DateUtils.buildDate(year, month, day, 0, 0, 0));
                    entities.add(0, itemEntity);
                    lineEntries.add(0, new Entry(dayCount - 1 - i, 0));
                }
                // The label is only the month number, for example "11".
                labels.add(0, month + "");
                calendar.add(Calendar.MONTH, -1);
            }
        } else if (chartType == 4393) {
            // Month tab: thirty daily slots ending today, with x running from 29 for today down to
            // 0.
            for (int i = 0; i < 30; i++) {
                entity = queryEntity(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);
                int year = calendar.get(Calendar.YEAR);
                if (entity != null) {
                    entities.add(0, entity);
                    lineEntries.add(0, new Entry(29 - i, entity.getSteps()));
                } else {
                    PedometerEntity itemEntity = new PedometerEntity();
                    itemEntity.date = DateUtils.startOfDay(DateUtils.buildDate(year, month, day, 0, 0, 0));
                    entities.add(0, itemEntity);
                    lineEntries.add(0, new Entry(29 - i, 0));
                }
                labels.add(0, month + "/" + day);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        return lineEntries;
    }

    /**
     * Tab and step value click handling
     */
    private void initListeners() {
        mTvweek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab index follows dateTabs child order: 0 week, 1 month, 2 year.
                selectTab(0);
                loadChart(4392);
                lineChart.notifyDataSetChanged();
                lineChart.animateX(500);
                showEntity(entities.size() <= 0 ? null : entities.get(entities.size() - 1));
            }
        });
        mTvMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                loadChart(4393);
                lineChart.notifyDataSetChanged();
                lineChart.animateX(500);
                showEntity(entities.size() <= 0 ? null : entities.get(entities.size() - 1));
            }
        });
        mTvyear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
                loadChart(4400);
                lineChart.notifyDataSetChanged();
                lineChart.animateX(500);
                showEntity(entities.size() <= 0 ? null : entities.get(entities.size() - 1));
            }
        });
        mTvCurVal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step text is parsed as a number. The detail screen opens only when the shown
                // count is above zero, so zero-step placeholder slots do not open it.
                if (Float.valueOf(mTvCurVal.getText().toString().trim()) > 0 && selectedEntity != null) {
                    startActivity(new Intent(getContext(), RunningHistoryDetailActivity.class).putExtra("RunningTodayData", selectedEntity));
                }
            }
        });
    }

    private void selectTab(int pos) {
        // Resets every tab child to gray text and the off background, then gives the chosen tab
        // white text and the first layer of blue_corner_bg. Every child is cast to TextView.
        int count = dateTabs.getChildCount();
        for (int i = 0; i < count; i++) {
            ((TextView) dateTabs.getChildAt(i)).setTextColor(getResources().getColor(R.color.colorGray));
            dateTabs.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_btn_off));
        }
        ((TextView) dateTabs.getChildAt(pos)).setTextColor(getResources().getColor(R.color.white));
        dateTabs.getChildAt(pos).setBackgroundDrawable(((LayerDrawable) getResources().getDrawable(R.drawable.blue_corner_bg)).getDrawable(0));
    }

    private PedometerEntity queryEntity(int year, int month, int day) {
        // The lookup key is the start of the given day, built from a 1-based year, month and day.
        return StepDao.findPedometer(DateUtils.startOfDay(DateUtils.buildDate(year, month, day, 0, 0, 0)));
    }

    public void shareToday() {
        // Reads selectedEntity, which onCreateView sets to the newest slot. The date text follows
        // the same mode rule as updateSummary.
        ShareParamEntity paramEntity = new ShareParamEntity();
        paramEntity.isTodayValue = true;
        paramEntity.type = 0;
        paramEntity.date = chartMode == 4400 ?
                DateUtils.formatYearMonthLabel(selectedEntity.getDate())
                : dateFormat.format(selectedEntity.getDate());

        //Steps
        paramEntity.leftValue = selectedEntity.steps;
        //Distance in kilometres
        paramEntity.midValue = selectedEntity.distance / 1000;
        //Calories
        paramEntity.rightValue = selectedEntity.calories;
        Intent intent = new Intent(getActivity(), PedometerShareActivity.class);
        intent.putExtra("shareParam", paramEntity);
        startActivity(intent);
    }
}
