/*
 * Shows one saved pedometer record that arrives in the launching Intent under the "pedometer" key:
 * its date, distance, steps and calories go into text views, and its list of step values is drawn
 * as a line chart. onCreate finds the views, sets up the toolbar and chart styling, and then loads
 * the data. If no entity arrives, the views are left empty and the chart shows its no-data text.
 * The toolbar's right icon opens PedometerShareActivity with a ShareParamEntity built from the
 * same entity, so pedometerEntity is the state that binding, charting and sharing all read.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.entities.ShareParamEntity;
import com.talvidex.lenwave.views.MyMarkerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PedometerHistoryDetailActivity extends BaseActivity {
    private TextView dateView; //日期
    private TextView distanceView; //距离
    private TextView durationView; //时长
    private TextView curValueView; //步数
    private TextView calorieView; //卡路里
    private LineChart chart;
    /**
     * Gives a four-digit year, then a zero-padded month and day, joined by hyphens; a March date
     * shows its month as 03.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Keeps at least one integer digit and at most one fraction digit, so 12.34 becomes "12.3",
     * 0.5 stays "0.5" and 7.0 becomes "7".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#0.#");
    private PedometerEntity pedometerEntity;


    /**
     * initViews must run before initChart and loadData, because both of those use the chart and
     * text views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedometer_history_detail);
        initViews();
        setupToolbar();
        initChart();
        loadData();
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        dateView = (TextView)findViewById(R.id.tv_date);
        distanceView = (TextView)findViewById(R.id.distanceVal);
        durationView = (TextView)findViewById(R.id.durationVal);
        curValueView = (TextView)findViewById(R.id.tv_curVal);
        calorieView = (TextView)findViewById(R.id.calorieVal);
        chart = (LineChart)findViewById(R.id.lineChart);
    }

    @Override
    protected void loadData()
    {
        super.loadData();
        // A missing extra leaves pedometerEntity null, which also makes openShareScreen do
        // nothing.
        pedometerEntity = (PedometerEntity) getIntent().getSerializableExtra("pedometer");
        if (pedometerEntity == null)
        {
            return;
        }
        bindData(pedometerEntity);
        bindChartData();
    }

    private void setupToolbar(){
        initToolbar(R.id.bar);
        getToolbarHelper().setCenterTitle(R.string.history);
        getToolbarHelper().setRightIcon(R.mipmap.ab_share);
    }

    /**
     * Only the bottom x axis is drawn, and both y axes are disabled, so the chart has no value
     * scale. Scaling is off and dragging is on.
     */
    private void initChart(){
        chart.setDescription("");//设置描述
        chart.setScaleEnabled(false);//设置是否可以缩放
        chart.setDragEnabled(true);//设置是否可以拖拽
        chart.setNoDataText(getString(R.string.history_no_detail_data));//设置没有数据时显示的文字
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.removeAllLimitLines();
        rightAxis.setEnabled(false);

        XAxis xl = chart.getXAxis();
        xl.removeAllLimitLines();
        xl.setAxisLineColor(getResources().getColor(R.color.colorGray));
        xl.setTextColor(getResources().getColor(R.color.colorGray));
        xl.setDrawGridLines(false);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setAxisLineWidth(1.0f);

        YAxis err = chart.getAxisLeft();
        err.removeAllLimitLines();
        err.setDrawGridLines(false);
        err.setEnabled(false);
    }

    /**
     * Returns early when the record has no step values, so the chart keeps the no-data text set in
     * initChart. Otherwise it styles one data set, sets index-based axis labels and a marker, and
     * hands the data to the chart.
     */
    private void bindChartData() {

        ArrayList<Entry> entries = new ArrayList<>();

        if (buildEntries().size() == 0) {
            return ;
        }

        entries.addAll(buildEntries());

        LineDataSet dataSet = new LineDataSet(entries, "步数");

        dataSet.setColor(getResources().getColor(R.color.colorPrimary));
        dataSet.setFillDrawable(ContextCompat.getDrawable(PedometerHistoryDetailActivity.this, R.drawable.fade_device_nodata_linechart));
        dataSet.setValueTextColor(getResources().getColor(R.color.colorText));
        dataSet.setLineWidth(2f);
        dataSet.setValueTextSize(15f);
        dataSet.setCircleColor(getResources().getColor(R.color.colorPrimary));
        // no value labels on the points
        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });

        // With filling off, the fade drawable set above is not painted under the line.
        dataSet.setDrawFilled(false);

        // Draws a smoothed curve through the points instead of straight segments.
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setCircleRadius(3f);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        LineData data = new LineData(dataSets);
        XAxis xAxis = chart.getXAxis();

        xAxis.setAvoidFirstLastClipping(false);

        // Entry x values are list indexes, so labels are whole indexes, for example 3.0 shows as
        // "3".
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int) value;
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // Takes the third layer of the bg_markview layer-list as the marker background. The cast
        // and getDrawable(2) need that resource to be a LayerDrawable with at least three layers.
        LayerDrawable dr = (LayerDrawable) getResources().getDrawable(R.drawable.bg_markview);
        MyMarkerView mv = new MyMarkerView(PedometerHistoryDetailActivity.this, R.layout.custom_marker_view, "Integer", dr.getDrawable(2));
        chart.setMarker(mv);
        chart.setDrawGridBackground(false);
        chart.setOverScrollMode(chart.OVER_SCROLL_ALWAYS);
        // set data
        chart.setData(data);
    }

    /**
     * Maps each stored value to an Entry whose x is its index: data [120, 300] gives (0,120) and
     * (1,300), and a null list gives an empty list. It reads pedometerEntity, so it must only run
     * after loadData has checked it.
     */
    private ArrayList<Entry> buildEntries() {
        ArrayList<Entry> entries = new ArrayList<>();

        List<Integer> values = pedometerEntity.data;

        if (null != values) {
            for (int i = 0; i < values.size(); i++) {
                entries.add(new Entry(i, values.get(i)));
            }
        }

        return entries;
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        openShareScreen();
    }

    public void openShareScreen() {
        if (pedometerEntity == null) {
            return;
        }
        ShareParamEntity shareParam = new ShareParamEntity();
        // isTodayValue true makes the share screen go to its second step on its title bar action and
        // skip uploadShare.
        shareParam.isTodayValue = true;
        // Type 0 makes the share screen label its three values as steps, distance and calories.
        shareParam.type = 0;
        // Also feeds DateUtils.formatDotMonthDayTime on the share screen, which receives this
        // string.
        shareParam.date = DateUtils.formatFullDateTime(pedometerEntity.date);
        shareParam.leftValue = pedometerEntity.steps;
        // bindData labels the distance in metres. Here the distance is divided by 1000 before it
        // is sent as the middle value.
        shareParam.midValue = pedometerEntity.distance / 1000;
        shareParam.rightValue = pedometerEntity.calories;

        Intent intent = new Intent(this, PedometerShareActivity.class);
        intent.putExtra("shareParam", shareParam);
        startActivity(intent);
    }

    private void bindData(PedometerEntity model){
        dateView.setText(dateFormat.format(model.getDate()));
        // The value is floored before formatting, so 1234.8 shows as "1234m".
        distanceView.setText(decimalFormat.format(Math.floor(model.getDistance())) + "m");
        curValueView.setText(model.getSteps() + "");
        // Calories keep one decimal, so 56.78 shows as "56.8kCal".
        calorieView.setText(decimalFormat.format(model.getCalories()) + "kCal");
    }
}
