/*
 * Shows a bar chart of trend values for one device type, with day, week and month buttons and, for
 * device types 2 and 0, a mode wheel that narrows the data. Each selection calls loadTrend, which
 * sends the request to one of three presenter loaders. The presenter callback merges the returned
 * page into trendData and redraws the summary and the chart from all pages held. Dragging the
 * chart to its left edge requests the next page, using the start time of the previous page's last
 * row as the cursor. trendData, lastTrendData, leadingPadding, hasMoreData and scrollToLatest are
 * shared by the callback, the chart builder and the axis and marker formatters.
 */
package com.talvidex.lenwave.activities;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.entities.TrendData;
import com.talvidex.lenwave.entities.TrendEntity;
import com.talvidex.lenwave.presenter.InningTrendPresenter;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.TrendCallback;

import java.util.ArrayList;
import java.util.List;

public class InningStatisticsActivity extends BaseActivity {
    private BarChart barChart;
    private TextView dayButton;
    private TextView weekButton;
    private TextView monthButton;
    private TextView aveCountView;
    private TextView totalCountView;
    private WheelPicker modePicker;
    private LinearLayout backLayout;
    private InningTrendPresenter presenter;
    private MaterialDialog loadingDialog;
    private LinearLayout filterLayout;
    private LinearLayout dateFilterLayout;
    private TextView noDataView;
    boolean refreshPending = true;
    /**
     * Selected period sent to the presenter: 1 for the day button, 2 for week and 3 for month; it
     * changes only when a page for a different period arrives.
     */
    private int timeType = 1;
    /**
     * Selected mode; 0 is the first wheel entry and the default after loadData, and it also makes
     * the date filter visible.
     */
    private int modeValue = 0;
    private TextView totalUnitView;
    private TextView aveUnitView;
    /**
     * Read from the launching intent in loadData; loadTrend sends 1 to 5 to the inning loader, 0
     * to the running loader and -1 to the pedometer loader.
     */
    private int deviceType = 1;
    /**
     * All pages received for the current period and mode, in arrival order; the chart, summary,
     * axis labels and marker all read from it.
     */
    private TrendEntity trendData = new TrendEntity();
    /**
     * Only the most recent page; its last row's start time is the paging cursor, and its size sets
     * the scroll position after a follow-up page.
     */
    private TrendEntity lastTrendData = new TrendEntity();
    /**
     * Parallel to modeLabels: the wheel position indexes both lists, so they must be filled and
     * cleared together.
     */
    List<Integer> modeValues = new ArrayList<>();
    List<String> modeLabels = new ArrayList<>();
    // number of empty bars placed before the real data
    private int leadingPadding = 0;
    /**
     * Width of the chart window in bars; shorter data is padded up to this many bars, and the
     * paging check compares against visibleCount - 1.
     */
    private int visibleCount = 20;
    /**
     * Set when a page brings data or a follow-up page fails, and cleared before the next page is
     * requested, so one drag starts at most one request.
     */
    private boolean hasMoreData = false;
    /**
     * True while a first page is loading and false for a follow-up page; decides whether the chart
     * jumps to its right end and whether an error re-arms paging.
     */
    private boolean scrollToLatest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before listeners and the chart are set up, and the presenter must
        // exist before loadData sends the first request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inning_statistics_lands);
        initViews();
        setClickListeners();
        createPresenter();
        initChart();
        loadData();
    }


    @Override
    protected void loadData() {
        super.loadData();
        // -2 is the fallback when the extra is absent, and in that case nothing is requested and
        // the chart stays empty.
        deviceType = getIntent().getIntExtra("deviceType", -2);
        if (deviceType == -2) {
            return;
        }
        // Only device types 2 and 0 get the mode wheel; the others always load mode 0.
        if (deviceType == 2 || deviceType == 0) {
            filterLayout.setVisibility(View.VISIBLE);
            initModePicker();
        }
        // Types 0 and -1 replace the unit labels; other types keep whatever the layout sets.
        if (deviceType == 0) {
            totalUnitView.setText(getString(R.string.unit_m));
            aveUnitView.setText(getString(R.string.unit_m));
        } else if (deviceType == -1) {
            totalUnitView.setText(getString(R.string.step_unit));
            aveUnitView.setText(getString(R.string.step_unit));
        }
        // Resetting to day and mode 0 means a reload always starts from the first page of the
        // default view.
        modeValue = 0;
        updateTypeButtons(dayButton);
        loadTrend(1, modeValue, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        filterLayout = (LinearLayout) findView(R.id.ll_filter);
        dayButton = (TextView) findView(R.id.tv_type_day);
        weekButton = (TextView) findView(R.id.tv_type_week);
        monthButton = (TextView) findView(R.id.tv_type_month);
        aveCountView = (TextView) findView(R.id.tv_ave_counts);
        totalCountView = (TextView) findView(R.id.tv_total_counts);
        modePicker = (WheelPicker) findView(R.id.wp_mode_picker);
        backLayout = (LinearLayout) findView(R.id.ll_back);
        dateFilterLayout = (LinearLayout) findView(R.id.ll_date_filter);
        noDataView = (TextView) findView(R.id.make_view);
        barChart = (BarChart) findView(R.id.bar_chart);
        totalUnitView = (TextView) findView(R.id.tv_total_unit);
        aveUnitView = (TextView) findView(R.id.tv_ave_unit);
    }

    private void setClickListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        dayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTypeButtons(view);
                loadTrend(1, modeValue, null);
            }
        });
        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTypeButtons(view);
                loadTrend(2, modeValue, null);
            }
        });
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTypeButtons(view);
                loadTrend(3, modeValue, null);
            }
        });
    }

    /**
     * Resets all three buttons to their unselected look, then restyles the one whose id matches; a
     * view with any other id leaves none selected.
     */
    private void updateTypeButtons(View view) {
        dayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        dayButton.setBackground(getResources().getDrawable(R.drawable.left_button_blue_unselected));
        weekButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        weekButton.setBackground(getResources().getDrawable(R.drawable.center_button_blue_unselected));
        monthButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        monthButton.setBackground(getResources().getDrawable(R.drawable.right_button_blue_unselected));
        switch (view.getId()) {
            case R.id.tv_type_day:
                dayButton.setTextColor(getResources().getColor(R.color.white));
                dayButton.setBackground(getResources().getDrawable(R.drawable.left_button_blue_selected));
                break;
            case R.id.tv_type_week:
                weekButton.setTextColor(getResources().getColor(R.color.white));
                weekButton.setBackground(getResources().getDrawable(R.drawable.center_button_blue_selected));
                break;
            case R.id.tv_type_month:
                monthButton.setTextColor(getResources().getColor(R.color.white));
                monthButton.setBackground(getResources().getDrawable(R.drawable.right_button_blue_selected));
                break;
        }
    }

    private void createPresenter() {
        presenter = new InningTrendPresenter(this, new TrendCallback() {
            // Handles both first pages (lastTime null) and follow-up pages, whether or not they
            // carry rows.
            @Override
            public void onTrendLoaded(int time, int mode, String lastTime, TrendEntity data) {
                hideLoadingDialog();
                noDataView.setVisibility(View.GONE);
                if (data == null) {
                    return;
                }
                // An empty follow-up page ends paging: hasMoreData was cleared before the request
                // and stays false, and the chart is left as it was.
                if ((data.data == null || data.data.size() == 0) && lastTime != null) {
                    return;
                }
                // An empty first page still falls through, so the old pages are cleared and the
                // views are redrawn behind the No Data label.
                if (data.data != null && data.data.size() > 0) {
                    hasMoreData = true;
                } else {
                    noDataView.setText("No Data");
                    noDataView.setVisibility(View.VISIBLE);
                }
                // A new period or mode, or any first page, discards the accumulated pages; only a
                // follow-up page for the same period and mode is appended.
                if (time != timeType || mode != modeValue || lastTime == null) {
                    trendData.clear();
                    timeType = time;
                    modeValue = mode;
                }
                // lastTrendData holds this page alone for the next cursor while trendData grows,
                // and the chart is rebuilt from all pages each time.
                lastTrendData = data;
                trendData.addAll(data);
                refreshViews(trendData);
            }

            @Override
            public void onError(String error) {
                noDataView.setVisibility(View.GONE);
                hideLoadingDialog();
                refreshPending = true;
                // A failed follow-up page lets the next drag request it again.
                if (!scrollToLatest) {
                    hasMoreData = true;
                }
                if (!Validator.isEmpty(error)) {
                    ToastUtil.showToast(error);
                }
            }
        });
    }

    /**
     * Returns null when there is no last page or it is empty, and a null cursor makes loadTrend
     * treat the request as a fresh first page with a loading dialog.
     */
    private String getLastStartTime() {
        if (lastTrendData != null) {
            List<TrendData> data = lastTrendData.data;
            if (data != null && data.size() != 0) {
                return data.get(data.size() - 1).startTime;
            } else {
                return null;
            }
        }
        return null;
    }

    private void refreshViews(TrendEntity data) {
        showSummary(data);
        showChart(data);
    }

    private void showSummary(TrendEntity data) {
        totalCountView.setText("" + data.getSumCount());
        aveCountView.setText("" + data.getAveCount());
    }


    /**
     * Rebuilds both parallel lists from scratch, so calling it again does not duplicate entries.
     */
    private void initModePicker() {
        modeLabels.clear();
        modeValues.clear();
        if (deviceType == 2) {
            String[] timeModes = getResources().getStringArray(R.array.rope_time_mode);
            String[] countModes = getResources().getStringArray(R.array.rope_count_mode);
            for (int i = 0; i < timeModes.length; i++) {
                // Each array entry is a comma-separated label and value; the value part is parsed
                // in base 16, so "10" becomes 16.
                modeLabels.add(timeModes[i].split(",")[0]);
                modeValues.add(Integer.parseInt(timeModes[i].split(",")[1], 16));
            }
            for (int i = 0; i < countModes.length; i++) {
                // Count modes are added in reverse array order, after all the time modes.
                modeLabels.add(countModes[countModes.length - i - 1].split(",")[0]);
                modeValues.add(Integer.parseInt(countModes[countModes.length - i - 1].split(",")[1], 16));
            }
            // Inserting at index 0 in both lists keeps them aligned and makes the first wheel
            // position mean all modes, with value 0.
            modeLabels.add(0, getString(R.string.all_rope));
            modeValues.add(0, 0);
            modePicker.setCyclic(true);
        } else if (deviceType == 0) {
            modeLabels.add(getString(R.string.all_sports));
            modeLabels.add(getString(R.string.walking));
            modeLabels.add(getString(R.string.running));
            modeLabels.add(getString(R.string.cycling));
            // Values match the labels above by position: all sports 0, walking 7, running 5,
            // cycling 6.
            modeValues.add(0);
            modeValues.add(0x07);
            modeValues.add(0x05);
            modeValues.add(0x06);
            modePicker.setCyclic(false);
        }
        modePicker.setData(modeLabels);
        modePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Mode 0 shows the date filter; for device type 2 any other mode hides it but
                // keeps its space, while type 0 leaves it as it is.
                if (modeValues.get(position) == 0) {
                    dateFilterLayout.setVisibility(View.VISIBLE);
                } else if (deviceType == 2) {
                    dateFilterLayout.setVisibility(View.INVISIBLE);
                }
                // Keeps the current period and starts over from the first page of the chosen mode;
                // modeValue itself is updated only when the callback accepts the result.
                loadTrend(timeType, modeValues.get(position), null);
            }
        });
    }

    /**
     * A null lastTime marks a first page, which shows the blocking loading dialog and later
     * scrolls the chart to its right end; a cursor marks a follow-up page, which runs without a
     * dialog.
     */
    private void loadTrend(int time, int mode, String lastTime) {
        if (lastTime == null) {
            scrollToLatest = true;
            showLoadingDialog();
        } else {
            scrollToLatest = false;
        }
        // Device types outside -1 to 5 send no request.
        if (deviceType >= 1 && deviceType <= 5) {
            presenter.loadInningTrend(deviceType, time, lastTime, mode);
        } else if (deviceType == 0) {
            presenter.loadRunningTrend(time, lastTime, mode);
        } else if (deviceType == -1) {
            presenter.loadPedometerTrend(time, lastTime, mode);
        }
    }

    /**
     * Allows horizontal dragging only, with no zoom, so the window stays visibleCount bars wide
     * and paging can be detected from the visible range.
     */
    private void initChart() {
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setDragEnabled(true);
        barChart.setTouchEnabled(true);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setDescription("");
        barChart.getLegend().setEnabled(false);
        barChart.setNoDataTextColor(R.color.colorGray);
        barChart.setNoDataTextDescription("");
        barChart.setNoDataText("");
        barChart.setDragDecelerationEnabled(false);
        barChart.setViewPortOffsets(DensityUtils.dpToPx(this, 40.0F), 10, DensityUtils.dpToPx(this, 30.0F), DensityUtils.dpToPx(this, 20.0F));
        barChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // dragging to the last bar loads the next page of older data
                int maxVisibleX = (int) barChart.getHighestVisibleX();
                // The window is 20 slots wide and starts at the axis minimum of -0.5, so the
                // truncated highest visible x is 19 only when the view sits at the left edge; with
                // exactly 20 bars the window never moves, so any drag qualifies.
                if (lastPerformedGesture == ChartTouchListener.ChartGesture.DRAG
                        && maxVisibleX == visibleCount - 1
                        && hasMoreData) {
                    hasMoreData = false;
                    loadTrend(timeType, modeValue, getLastStartTime());
                }
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }
        });
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        // Half a slot of margin on each side (showChart sets the maximum to size - 0.5) keeps the
        // end bars from being cut.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setTextSize(11);
        xAxis.setLabelCount(4, true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Padding slots get no label; real slots count back from the end of xaxis, so with
                // leadingPadding 15 and five labels, x 15 shows xaxis[4] and x 19 shows xaxis[0].
                int index = (int) value;
                List<String> pick = trendData.xaxis;
                if (index >= leadingPadding) {
                    index -= leadingPadding;
                    if (pick != null && pick.size() > 0 && index < pick.size()) {
                        return pick.get(pick.size() - index - 1).toString();
                    }
                }
                return "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        YAxis leftAxis = barChart.getAxisLeft();
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);
        leftAxis.setLabelCount(6, true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextSize(11);
        leftAxis.setGridColor(getResources().getColor(R.color.colorEditHintText));
        leftAxis.enableGridDashedLine(5f, 5f, 1f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values of 100000 or more are shown in units of 10000 with the ten_th suffix and
                // truncated: 250000 becomes 25 followed by the suffix.
                String label = "" + (int) value;
                if (value >= 100000) {
                    label = (int) (value / 10000) + getString(R.string.ten_th);
                }
                return label;
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
    }

    /**
     * Rebuilds the whole data set from the accumulated pages on every call, pads it to fill the
     * window, sizes both axes, then scrolls according to scrollToLatest.
     */
    private void showChart(TrendEntity responseEntity) {

        List<TrendData> dataList = responseEntity.data;
        List<BarEntry> entries = new ArrayList<>();
        int count = dataList.size();
        leadingPadding = 0;
        // Fewer rows than visibleCount get zero-height bars in front, so the window is always
        // full; 5 rows give 15 padding bars at x 0 to 14.
        if (count < visibleCount) {
            for (int i = 0; i < visibleCount - count; i++) {
                entries.add(new BarEntry(i, 0));
            }
            leadingPadding = entries.size();
        }
        // Rows are placed in reverse, so x = leadingPadding takes the last row and the highest x
        // takes row 0; with 5 rows and padding 15, x 15 reads row 4 and x 19 reads row 0.
        for (int i = leadingPadding; i < count + leadingPadding; i++) {
            entries.add(new BarEntry(i, dataList.get(count - i + leadingPadding - 1).value));
        }
        BarDataSet barDataSet = new BarDataSet(entries, "");
        barDataSet.setColor(getResources().getColor(R.color.colorPrimary));
        BarData barData = new BarData();
        barData.addDataSet(barDataSet);
        barData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        XAxis xAxis = barChart.getXAxis();
        xAxis.setAxisMaximum(entries.size() - 0.5f);
        xAxis.setAvoidFirstLastClipping(true);
        int maxValue = responseEntity.getMaxValue();
        // Large maxima are rounded in units of 10000, the same units the left-axis labels use, and
        // then scaled back: 234567 becomes roundUpStep(23) times 10000.
        int multi = maxValue >= 100000 ? 10000 : 1;
        maxValue = maxValue / multi;
        maxValue = SportUtils.roundUpStep(maxValue) * multi;
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setAxisMaximum(maxValue);
        barChart.setViewPortOffsets(DensityUtils.dpToPx(this, 40.0F), DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 30.0F), DensityUtils.dpToPx(this, 20.0F));
        barChart.setData(barData);
        // Equal minimum and maximum ranges pin the window to exactly visibleCount bars.
        barChart.setVisibleXRangeMinimum(visibleCount);
        barChart.setVisibleXRangeMaximum(visibleCount);
        barChart.setMarker(new TrendMarkerView(this, R.layout.custom_marker_view));
        barChart.animateXY(1000, 1000);
        // A first page scrolls to the rightmost bar, which holds row 0 of the data.
        if (scrollToLatest) {
            barChart.moveViewToAnimated(entries.size() - 1, 0 , YAxis.AxisDependency.LEFT, 1000);
        } else {
            // After a follow-up page the view moves to half the new page's size plus one, using
            // integer division: a page of 10 rows gives x = 9 / 2 + 1 = 5.
            barChart.moveViewTo((lastTrendData.data.size() - 1) / 2 + 1, 0, YAxis.AxisDependency.LEFT);
        }
    }

    private void showLoadingDialog() {
        loadingDialog = new MaterialDialog.Builder(this)
                .progress(true, -1)
                .content(R.string.loading_text)
                .build();
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        // Follow-up pages show no dialog, and a dialog may already be dismissed, so both
        // conditions are checked before dismissing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    Handler chartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    barChart.moveViewToAnimated(barChart.getData().getDataSets().size() - 1, 0, YAxis.AxisDependency.LEFT, 1000);
                    break;
            }
        }
    };

    /**
     * Popup shown over a highlighted bar; it maps the bar back to its row the same way the x-axis
     * formatter does, but takes its labels from trendData.pick.
     */
    class TrendMarkerView extends MarkerView {

        TextView contentView;

        public TrendMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            LayerDrawable markerViewBackground = (LayerDrawable) context.getResources().getDrawable(R.drawable.bg_markview);
            contentView = (TextView) findViewById(R.id.tvContent);
            // Uses layer 2 of the bg_markview layer list as the text background; the cast requires
            // that drawable to be a LayerDrawable with at least three layers.
            contentView.setBackground(markerViewBackground.getDrawable(2));
            contentView.setSingleLine(false);
            contentView.setGravity(Gravity.CENTER);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            if (e == null || contentView == null) {
                return;
            }
            if (e instanceof CandleEntry) {
                CandleEntry ce = (CandleEntry) e;
                contentView.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
            } else {

                // A padding bar hides the text; a real bar shows its pick label and its value on
                // two lines, with both lists read at the same reversed index, so pick and data
                // must have the same length.
                int index = (int) e.getX();
                List<String> pick = trendData.pick;
                List<TrendData> data = trendData.data;
                if (index >= leadingPadding) {
                    index -= leadingPadding;
                    if (pick != null && pick.size() > 0 && index < pick.size()) {
                        String content = pick.get(pick.size() - index - 1) + "\n" + data.get(pick.size() - index - 1).value;
                        contentView.setText(content);
                        contentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    contentView.setVisibility(View.GONE);
                }
            }
            super.refreshContent(e, highlight);
        }

        /**
         * Centres the popup horizontally on the point and places it entirely above it.
         */
        @Override
        public MPPointF getOffset() {
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }
}
