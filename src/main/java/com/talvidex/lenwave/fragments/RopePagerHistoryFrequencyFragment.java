/*
 * Frequency chart page of the rope skipping history pager. Its arguments carry a date, a
 * DeviceInfo and an inning mode, which are read back when the fragment is created. On view
 * creation it hides the share label and styles the chart axes and line. It then takes the selected
 * inning from the hosting RopeSkippingHistoryActivity and passes it through buildChartData into
 * the chart.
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
import com.talvidex.lenwave.activities.RopeSkippingHistoryActivity;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.views.chart.time.TimeChartView;
import com.talvidex.lenwave.views.chart.time.TimePoint;
import com.talvidex.lenwave.views.chart.time.TimeSeriesData;

import java.util.ArrayList;
import java.util.List;

public class RopePagerHistoryFrequencyFragment extends AbstractFragment {

    public static final String TAG = RopePagerHistoryFrequencyFragment.class.getSimpleName();

    private DeviceInfo deviceInfo;

    private TextView shareView;

    private TimeChartView chartView;

    private String date;
    private int inningMode;

    /**
     * All three values go in as Serializable so onCreate can read them back; the int inningMode is
     * autoboxed here and unboxed there.
     */
    public static RopePagerHistoryFrequencyFragment newInstance(String date, DeviceInfo deviceInfo, int inningMode) {
        Bundle args = new Bundle();
        args.putSerializable("deviceInfo", deviceInfo);
        args.putSerializable("date", date);
        args.putSerializable("inningMode", inningMode);
        RopePagerHistoryFrequencyFragment fragment = new RopePagerHistoryFrequencyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Arguments are read before super.onCreate. A fragment built without newInstance has null
        // arguments and fails here, and a missing inningMode fails on unboxing.
        date = (String) getArguments().getSerializable("date");
        deviceInfo = (DeviceInfo) getArguments().getSerializable("deviceInfo");
        inningMode = (int) getArguments().getSerializable("inningMode");

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rope_detail_frequency, null);

        // initViews comes first because the later steps use chartView and shareView, and initChart
        // runs before loadInningData so data is set on a chart that is already styled.
        initViews(root);
        initChart();
        loadInningData();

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
        // The page reports that it cannot scroll in either direction.
        return false;
    }

    @Override
    public String getName() {
        return TAG;
    }


    private void initViews(View root) {
        shareView = (TextView) root.findViewById(R.id.share);
        shareView.setVisibility(View.GONE);
        chartView = (TimeChartView) root.findViewById(R.id.lineChart);
    }

    private void loadInningData() {

        // The host must be a RopeSkippingHistoryActivity, and the selected inning is read once,
        // when the view is created.
        RopeSkippingHistoryActivity activity = (RopeSkippingHistoryActivity) getActivity();
        InningEntity inning = activity.getSelectedInning();

        showData(inning);

    }


    private void initChart() {
        // Axes and grid share a translucent light gray from the ARGB string, while the axis labels
        // use Color.LTGRAY.
        chartView.getXAxis().setAxisColor(Color.parseColor("#90e0e0e0"));
        chartView.getXAxis().setGridColor(Color.parseColor("#90e0e0e0"));

        chartView.getYAxis().setAxisColor(Color.parseColor("#90e0e0e0"));
        chartView.getYAxis().setUnit(getString(R.string.frequency_unit));

        chartView.getYAxis().setLabelColor(Color.LTGRAY);
        chartView.getXAxis().setLabelColor(Color.LTGRAY);

        chartView.getLine().setColor(Color.parseColor("#54BDF9"));
        chartView.getLine().setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_time_freq_linechart));

    }

    private TimeSeriesData buildChartData(InningEntity inning) {
        List<TimePoint> points = new ArrayList<>();

        return new TimeSeriesData(points);
    }

    private void setShareListener() {
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void showData(InningEntity inning) {
        // Returns when detached; otherwise the chart receives a new series built from the inning,
        // replacing whatever it showed before.
        if (!isAdded()) {
            return;
        }

        chartView.setData(buildChartData(inning));
    }
}
