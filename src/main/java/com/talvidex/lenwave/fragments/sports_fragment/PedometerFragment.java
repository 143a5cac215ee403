/*
 * Shows today's step count and a seven-bar chart of recent daily step totals. When the view is
 * built, today's count is read from StepDao and history is requested from InningHistoryPresenter.
 * The presenter's onPedometerLoaded callback passes the list to showHistory, which builds the
 * chart. Later counts arrive as EventBus events tagged today_step and overwrite the number shown.
 * setupChart fixes the chart styling once, and each showHistory call replaces the data, the x-axis
 * label formatter and the y-axis maximum.
 */
package com.talvidex.lenwave.fragments.sports_fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.talvidex.lenwave.activities.BigHistoryActivity;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.db.StepDao;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.presenter.InningHistoryPresenter;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.callback.InningCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PedometerFragment extends AbFragment {
    private TextView valueText;
    private BarChart barChart;
    private InningHistoryPresenter presenter;
    /**
     * Number of bars drawn, which is also the fixed width of the visible x range; showHistory
     * indexes the entity list from it.
     */
    private int visibleDays = 7;

    public static PedometerFragment newInstance() {
        PedometerFragment fragment = new PedometerFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sports_fragment_pedometer, null);
        // This registration is paired with the unregister in onDestroyView, so each view lifetime
        // registers once.
        EventBus.getDefault().register(this);
        bindViews(view);
        setupChart();
        bindClickListeners();
        // The order matters: bindViews must come first because setupChart and bindClickListeners
        // use barChart and valueText. initPresenter must come before onDeviceBound, which calls
        // loadPedometerHistory on the presenter.
        initPresenter();
        onDeviceBound();
        return view;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.pedometer);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    protected void onTargetsChanged() {

    }

    @Override
    public void onFlingOver(int velocityY, long duration) {
    }

    @Override
    protected void onTodayDataLoaded(TodayDataBean dataBean) {
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void resetBattery() {
    }

    @Override
    public void refreshData() {
    }


    @Override
    protected void onDeviceBound() {
        // The number shown comes from the local database at once; the chart fills in later through
        // the presenter callback.
        loadSteps();
        presenter.loadPedometerHistory(null);
    }

    /**
     * #### 初始化View
     */
    private void bindViews(View rootView) {
        valueText = (TextView) rootView.findViewById(R.id.curVal);
        barChart = (BarChart) rootView.findViewById(R.id.bar_chart);

        valueText.setTypeface(FontLoader.getTypeface());
    }


    /**
     * #### 加载当前键值步数
     */
    private void loadSteps() {
        // May return null when today has no record, in which case showSteps leaves the text
        // unchanged.
        PedometerEntity pedometer = StepDao.findPedometer(DateUtils.today());
        showSteps(pedometer);
    }

    /**
     * PedometerService posts today's count on every reading of the step counter.
     */
    @Subscriber(tag = "today_step")
    public void onReceiverStep(PedometerEntity dataSummary) {
        showSteps(dataSummary);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * #### 显示步进Value
     */
    private void showSteps(PedometerEntity pedometer) {
        if (pedometer != null) {
            // Events can still arrive while the fragment is not added; those updates are dropped.
            if (!isAdded()) return;
            valueText.setText("" + pedometer.getSteps());
        }
    }


    /**
     * #### 绑定点击事件Listener
     */
    private void bindClickListeners() {

        valueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag extra carries the localized pedometer title.
                startActivity(new Intent(getContext(), BigHistoryActivity.class).putExtra(
                        "tag", PedometerFragment.this.getContext().getString(R.string.pedometer)
                ));
            }
        });
    }

    /**
     * #### 初始化图表
     */
    private void setupChart() {
        if (!isAdded()) {
            return;
        }
        // Zooming is off but dragging is on, so the user can only pan a window that showHistory
        // pins to seven bars.
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setDragEnabled(true);
        barChart.setTouchEnabled(true);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setDescription("");

        Legend l = barChart.getLegend();
        l.setEnabled(false);

        barChart.setNoDataTextDescription("");
        barChart.setNoDataText("");

        //Scroll deceleration
        barChart.setDragDecelerationEnabled(false);

        // X Axis
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        // Bars are centred on integer x values. Starting the axis at -0.5 leaves half a slot
        // before bar 0, so its 0.6-wide bar (set in showHistory) is not cut off.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(getResources().getColor(R.color.white));
        xAxis.setAxisLineColor(getResources().getColor(R.color.white));
        xAxis.setDrawLimitLinesBehindData(true);

        // Y Axis
        YAxis leftAxis = barChart.getAxisLeft();
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);
        // Forces exactly three evenly spaced labels from 0 up to the maximum that showHistory
        // sets, for example 0, 5000 and 10000 for a maximum of 10000.
        leftAxis.setLabelCount(3, true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextSize(11f);
        leftAxis.setGridColor(getResources().getColor(R.color.colorTextTransWhite));
        leftAxis.enableGridDashedLine(5f, 5f, 1f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setTextColor(getResources().getColor(R.color.white));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.white));

    }

    /**
     * #### 显示图表数据
     */
    private void showHistory(final List<PedometerEntity> entities) {
        if (!isAdded()) {
            return;
        }
        List<BarEntry> values = new ArrayList<>();
        int maximum = 0;

        if (entities != null && entities.size() > 0) {
            // Bar i reads entities[visibleDays - i - 1], so bar 6 shows entities[0] and bar 0
            // shows entities[6]. With only three entities, bars 0 to 3 get 0 and bars 4, 5 and 6
            // take entities 2, 1 and 0. Entities past index 6 are never drawn.
            for (int i = 0; i < visibleDays; i++) {
                BarEntry entry;
                if (entities.size() > visibleDays - i - 1) {
                    entry = new BarEntry(i, entities.get(visibleDays - i - 1).steps);
                    // The maximum is taken only over entries that are actually drawn.
                    maximum = Math.max(maximum, entities.get(visibleDays - i - 1).steps);
                } else {
                    entry = new BarEntry(i, 0);
                }
                values.add(entry);
            }
        } else {
            // Reached with an empty list, since onPedometerLoaded turns null into one. The list is
            // filled with seven dated entities so the axis formatter has labels. The bars get
            // random heights from 1 to 100 and the maximum starts at 100.
            entities.clear();
            maximum = 100;
            for (int i = 0; i < visibleDays; i++) {
                int steps = new Random().nextInt(100) + 1;
                BarEntry entry = new BarEntry(i, steps);
                values.add(entry);

                Calendar cd = Calendar.getInstance();
                cd.setTime(new Date());
                // Entity i is dated i + 1 days before today. Through the reversed index, bar 6 is
                // labelled yesterday and bar 0 seven days ago.
                cd.set(Calendar.DATE, cd.get(Calendar.DATE) - i - 1);

                PedometerEntity entity = new PedometerEntity();
                entity.date = cd.getTime();
                entities.add(entity);
            }
        }
        BarDataSet set = new BarDataSet(values, "");
        set.setColors(new int[]{getResources().getColor(R.color.colorLightPrimary)});

        BarData data = new BarData(set);
        data.setBarWidth(0.6f);
        // Returning an empty string keeps numbers from being drawn on the bars.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        barChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                // Uses the same reversed index as the bars. A truncated x value that falls outside
                // the list gives a blank label.
                if (index >= 0 && visibleDays - index - 1 < entities.size()) {
                    return DateUtils.formatMonthDay(entities.get(visibleDays - index - 1).date);
                }
                return "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        // Maxima of 100000 or more are rounded in units of 10000. For example, 123456 passes 12 to
        // roundUpStep and the result is multiplied back by 10000. Smaller maxima go to roundUpStep
        // unchanged. Integer division drops the remainder before rounding.
        int scale = maximum >= 100000 ? 10000 : 1;
        int roundNumb = SportUtils.roundUpStep(maximum / scale);
        maximum = roundNumb * scale;

        barChart.getAxisLeft().setAxisMaximum(maximum);

        barChart.setViewPortOffsets(DensityUtils.dpToPx(getContext(), 40),
                DensityUtils.dpToPx(getContext(), 20),
                DensityUtils.dpToPx(getContext(), 30),
                DensityUtils.dpToPx(getContext(), 20));

        barChart.setData(data);
        // Setting both the minimum and the maximum to visibleDays pins the window to exactly seven
        // bars.
        barChart.setVisibleXRangeMinimum(visibleDays);
        barChart.setVisibleXRangeMaximum(visibleDays);
        barChart.animateY(500);
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                int pos = (int) entry.getX();
            }

            @Override
            public void onNothingSelected() {
            }
        });

    }

    private void initPresenter() {
        presenter = new InningHistoryPresenter(getActivity(), new InningCallback() {
            @Override
            public void onInningsLoaded(List<InningEntity> innings) {

            }

            @Override
            public void onPedometerLoaded(List<PedometerEntity> entities) {
                // Null is replaced with an empty list so that showHistory takes its random-bars
                // branch instead of reading a null list.
                if (entities == null) {
                    entities = new ArrayList<>();
                }
                showHistory(entities);

            }

            @Override
            public void onPedometerError(String text) {
                // Empty error texts are not shown as a toast.
                if (!Validator.isEmpty(text)) {
                    com.talvidex.lenwave.views.ToastUtil.showToast(text);
                }
            }

            @Override
            public void onError(String text) {

            }
        });
    }
}
