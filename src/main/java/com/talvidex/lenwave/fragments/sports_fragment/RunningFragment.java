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

/**
 * Shows the total running distance (mode 5), like CyclingFragment does for cycling: from the server
 * when online, else the locally stored total. Start opens RunningActivity in mode 5.
 */
public class RunningFragment extends AbFragment {
    private LinearLayout startView;
    private TextView mileageView;

    private DecimalFormat mileFormat = new DecimalFormat("0.##");

    private SwipyRefreshLayout refreshLayout;

    private RunningInningFileDao dataStore;

    private StatsPresenter presenter;

    public static RunningFragment newInstance() {
        return new RunningFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sports_fragment_running, null);
        EventBus.getDefault().register(this);
        dataStore = new RunningInningFileDao(getContext());
        bindViews(view);
        initPresenter();
        onDeviceBound();
        return view;
    }

    @Override
    public CharSequence getTitle(Resources r) {
        return r.getString(R.string.running);
    }

    private void bindViews(View view) {
        mileageView = (TextView) view.findViewById(R.id.curVal);
        startView = (LinearLayout) view.findViewById(R.id.ll_start_view);
        mileageView.setTypeface(FontLoader.getTypeface());

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    onDeviceBound();
                }
            }
        });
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
                // Location starts before RunningActivity opens, in mode 5 (running).
                LocationService2.getInstance(getActivity()).startAmapLocation();
                Intent intent = new Intent(getActivity().getApplicationContext(), RunningActivity.class)
                        .putExtra("mode", 5);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDeviceBound() {
        refreshData();
    }

    @Override
    public void refreshData() {
        if (!DensityUtils.isNetworkAvailable(getContext())) {
            stopRefreshing();
            loadRunningRecords();
        } else {
            presenter.loadStats();
        }
    }

    private void initPresenter() {
        presenter = new StatsPresenter(getContext(), new SportsStatisticsCallback() {
            @Override
            public void onLoaded(List<SportsStatisticsEntity> list) {
                stopRefreshing();
                saveStatistics(list);
            }

            @Override
            public void onError(String msg) {
                stopRefreshing();
                if (!Validator.isEmpty(msg)) {
                    ToastUtil.showToast(msg);
                }
            }
        });
    }

    /**
     * Copies each server entry into the local store under its mode, then shows the running total.
     */
    private void saveStatistics(List<SportsStatisticsEntity> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            SportsStatisticsEntity s = list.get(i);
            RunningTotalData data = dataStore.getTotalData(s.mode);
            if (data == null) {
                data = new RunningTotalData();
                data.userName = AuthSession.getUsername();
                data.actionType = s.mode;
            }
            data.totalMile = s.distance;
            data.stepCount = s.step;
            data.round = s.count;
            data.totalDuration = s.duration;
            data.totalCalories = s.calories;
            data.aveSpeed = SportUtils.calcSpeed(s.distance, s.duration);
            dataStore.saveTotalData(data.totalMile, data);
        }
        loadRunningRecords();
    }

    /**
     * The stored value is in metres; it is shown in km with at most two decimals.
     */
    private void loadRunningRecords() {
        RunningTotalData runningData = dataStore.getTotalData(5);
        if (runningData != null) {
            mileageView.setText(mileFormat.format(runningData.getTotalMile() / 1000F));
        }
    }

    @Subscriber(tag = "running")
    public void onRunningUpdate(Object o) {
        loadRunningRecords();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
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

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void resetBattery() {
    }
}
