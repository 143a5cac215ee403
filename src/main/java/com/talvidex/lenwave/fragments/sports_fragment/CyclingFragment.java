/*
 * Shows the cycling total from a local store and refreshes it from the server. On view creation
 * and on a pull from the top, refreshData either shows the stored cycling row directly when
 * offline or asks StatsPresenter for per-mode statistics. The presenter callback stops the
 * spinner, writes each mode's totals to the DAO and then re-reads the cycling row. An EventBus
 * event tagged "running" also re-reads the stored row. Tapping the total opens the history screen,
 * and tapping the start view launches a tracking session in cycling mode.
 */
package com.talvidex.lenwave.fragments.sports_fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BigHistoryActivity;
import com.talvidex.lenwave.activities.RunningActivity;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.dao.RunningInningFileDao;
import com.talvidex.lenwave.core.location.LocationService2;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.entities.RunningTotalData;
import com.talvidex.lenwave.entities.SportsStatisticsEntity;
import com.talvidex.lenwave.presenter.StatsPresenter;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.SportsStatisticsCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.DecimalFormat;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CyclingFragment extends AbFragment {
    private LinearLayout startView;
    private TextView mileageView;

    /**
     * Drops trailing zeros and keeps at most two decimals, so 5.0 prints as "5" and 12.34 as
     * "12.34".
     */
    private DecimalFormat mileFormat = new DecimalFormat("0.##");

    private SwipyRefreshLayout refreshLayout;

    /**
     * Created in onCreateView, and every read and write of stored totals goes through it, so it
     * must exist before the first refresh.
     */
    private RunningInningFileDao dataStore;

    /**
     * Built in initPresenter; refreshData calls it when the network is up, so it must be set
     * before onDeviceBound runs.
     */
    private StatsPresenter presenter;

    public static CyclingFragment newInstance() {
        return new CyclingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sports_fragment_cycling, null);
        // Registered here and unregistered in onDestroyView, so onRunningUpdate fires only while
        // the view exists.
        EventBus.getDefault().register(this);
        dataStore = new RunningInningFileDao(getContext());
        bindViews(view);
        initPresenter();
        setListeners();
        // Runs last because it needs dataStore, presenter and the bound views; it triggers the
        // first load.
        onDeviceBound();
        return view;
    }

    @Override
    public CharSequence getTitle(Resources r) {
        return r.getString(R.string.cycling);
    }

    private void bindViews(View view) {
        mileageView = (TextView) view.findViewById(R.id.curVal);
        startView = (LinearLayout) view.findViewById(R.id.ll_start_view);

        mileageView.setTypeface(FontLoader.getTypeface());

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads; other directions are ignored here.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    onDeviceBound();
                }
            }
        });
    }

    @Override
    protected void onDeviceBound() {
        refreshData();
    }

    public void refreshData() {
        // Offline, the spinner stops at once and the last stored cycling total is shown; online,
        // the spinner is left for the presenter callback to stop.
        if (!DensityUtils.isNetworkAvailable(getContext())) {
            stopRefreshing();
            loadCyclingRecords();
        } else {
            presenter.loadStats();
        }
    }

    private void showTotalMileage(RunningTotalData totalData) {
        // The stored value is divided by 1000 before formatting: 12340 becomes "12.34" and 5000
        // becomes "5".
        mileageView.setText(mileFormat.format(totalData.getTotalMile() / 1000F));
    }


    private void saveStatistics(List<SportsStatisticsEntity> list) {
        // Null or empty results return early, which also skips the display reload at the end.
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            SportsStatisticsEntity s = list.get(i);
            // Reuses the existing row for this mode; a missing row is created with the current
            // user and the mode.
            RunningTotalData data = dataStore.getTotalData(s.mode);
            if (data == null) {
                data = new RunningTotalData();
                data.userName = AuthSession.getUsername();
                data.actionType = s.mode;
            }
            // Server values replace the stored totals rather than being added to them.
            data.totalMile = s.distance;
            data.stepCount = s.step;
            data.round = s.count;
            data.totalDuration = s.duration;
            data.totalCalories = s.calories;
            data.aveSpeed = SportUtils.calcSpeed(s.distance, s.duration);

            // Saves every mode in the list, not only cycling, though only the cycling row is shown
            // afterwards.
            dataStore.saveTotalData(data.totalMile, data);
        }
        // Re-reads from the store so the view shows what was just saved.
        loadCyclingRecords();
    }

    private void initPresenter() {
        presenter = new StatsPresenter(getContext(), new SportsStatisticsCallback() {
            @Override
            public void onLoaded(final List<SportsStatisticsEntity> list) {
                // Both outcomes stop the spinner; only success writes stored data.
                stopRefreshing();
                saveStatistics(list);
            }

            @Override
            public void onError(String msg) {
                stopRefreshing();
                // Messages for which Validator.isEmpty holds are not shown.
                if (!Validator.isEmpty(msg)) {
                    ToastUtil.showToast(msg);
                }
            }
        });
    }

    private void loadCyclingRecords() {
        // 6 is the cycling mode
        RunningTotalData cyclingData = dataStore.getTotalData(6);
        // With no stored cycling row the view keeps its current text.
        if (cyclingData != null) {
            showTotalMileage(cyclingData);
        }
    }

    /**
     * Delivered through the EventBus registration made in onCreateView; the payload is ignored and
     * only triggers a re-read of the stored total.
     */
    @Subscriber(tag = "running")
    public void onRunningUpdate(Object o) {
        loadCyclingRecords();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void setListeners() {
        mileageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), BigHistoryActivity.class)
                        .putExtra("tag", getContext().getString(R.string.sports)));
            }
        });
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location updates are started before the session screen opens.
                LocationService2.getInstance(getActivity()).startAmapLocation();
                Intent intent = new Intent(getActivity().getApplicationContext(), RunningActivity.class)
                        .putExtra("mode", 6);
                startActivity(intent);
            }
        });
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    protected void onTodayDataLoaded(TodayDataBean data) {

    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    protected void onTargetsChanged() {

    }

    private void stopRefreshing() {
        // Clears the spinner only if it is showing, so calling this when idle has no effect.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPageSelected() {
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void resetBattery() {

    }

}
