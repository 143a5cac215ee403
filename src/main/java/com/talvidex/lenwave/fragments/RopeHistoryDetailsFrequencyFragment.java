/*
 * Shows the jump-rope frequency curve of one inning on the history details screen. On view
 * creation it finds its views and pulls the inning and data bean from the hosting
 * RopeHistoryDetailsActivity. It then styles the chart and turns the bean's frequency samples into
 * a time series for it. The share label forwards to the activity's share screen. The casts require
 * the host to be a RopeHistoryDetailsActivity.
 */
package com.talvidex.lenwave.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.RopeHistoryDetailsActivity;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.SportFrequencyEntity;
import com.talvidex.lenwave.views.chart.time.TimeChartView;
import com.talvidex.lenwave.views.chart.time.TimePoint;
import com.talvidex.lenwave.views.chart.time.TimeSeriesData;

import java.util.ArrayList;
import java.util.List;

public class RopeHistoryDetailsFrequencyFragment extends AbstractFragment {

    public static final String TAG = RopeHistoryDetailsFrequencyFragment.class.getSimpleName();

    private int deviceType;

    private DeviceSession deviceManager;

    private TextView shareView;

    private TimeChartView chartView;

    private InningEntity inning;
    private RopeSkippingDataBean data;


    /**
     * The device type is stored as a Serializable (an autoboxed Integer) and unboxed again in
     * onCreate.
     */
    public static RopeHistoryDetailsFrequencyFragment newInstance(int deviceType) {
        Bundle args = new Bundle();
        args.putSerializable("deviceType", deviceType);
        RopeHistoryDetailsFrequencyFragment fragment = new RopeHistoryDetailsFrequencyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the argument set by newInstance; a fragment created without newInstance has null
        // arguments and fails here.
        deviceType = (int) getArguments().getSerializable("deviceType");
        deviceManager = DeviceSession.getInstance();

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's layout parameters are not resolved
        // against a container here.
        View root = inflater.inflate(R.layout.rope_detail_frequency, null);

        // initViews must run first because initChart and showData use chartView, and
        // loadActivityData must come before showData, which reads the fields it fills.
        initViews(root);
        loadActivityData();
        initChart();

        showData(inning, data);

        setShareListener();

        return root;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.frequency);
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports that this page cannot scroll in either direction.
        return false;
    }

    @Override
    public String getName() {
        return TAG;
    }


    private void initViews(View root) {
        shareView = (TextView) root.findViewById(R.id.share);
        chartView = (TimeChartView) root.findViewById(R.id.lineChart);
    }

    public void showData(InningEntity inning, RopeSkippingDataBean data){
        // Returns when detached, since setting the chart needs the fragment's view.
        if (!isAdded()) {
            return;
        }

        chartView.setData(buildChartData(inning, data));
    }

    private void initChart() {
        chartView.getXAxis().setAxisColor(Color.parseColor("#90e0e0e0"));
        chartView.getXAxis().setGridColor(Color.parseColor("#90e0e0e0"));

        chartView.getYAxis().setAxisColor(Color.parseColor("#90e0e0e0"));
        chartView.getYAxis().setUnit(getString(R.string.frequency_unit));

        chartView.getYAxis().setLabelColor(Color.LTGRAY);
        chartView.getXAxis().setLabelColor(Color.LTGRAY);

        chartView.getLine().setColor(Color.parseColor("#54BDF9"));
        chartView.getLine().setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_time_freq_linechart));
    }

    /**
     * Each frequency sample becomes a point at its time, with the value capped at the bean's
     * maximum frequency. For example, with a maximum of 180 a sample of 195 becomes 180 and a
     * sample of 150 is kept. Null data gives an empty series, and inning is not read.
     */
    private TimeSeriesData buildChartData(InningEntity inning, RopeSkippingDataBean data) {
        List<TimePoint> points = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.Inning_FreqsList.size(); i++) {
                SportFrequencyEntity entity = data.Inning_FreqsList.get(i);
                points.add(new TimePoint(entity.getAttime(), Math.min(data.getInning_MaxFrequency(), entity.value)));
            }
        }

        return new TimeSeriesData(points);
    }

    private void setShareListener() {
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RopeHistoryDetailsActivity) getActivity()).openShareScreen();
            }
        });
    }

    private void loadActivityData() {
        RopeHistoryDetailsActivity activity = (RopeHistoryDetailsActivity) getActivity();
        inning = activity.getInning();
        data = activity.getBean();
    }
}
