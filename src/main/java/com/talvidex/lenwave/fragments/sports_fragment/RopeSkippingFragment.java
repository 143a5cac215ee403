package com.talvidex.lenwave.fragments.sports_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.activities.BigHistoryActivity;
import com.talvidex.lenwave.activities.DevicePlayingActivity;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.fragments.SportsFragment;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.views.BatteryView;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.Date;

import org.simple.eventbus.EventBus;

/**
 * Sport page for rope-skipping devices (type 2): today's count against the count target and the
 * rope's battery. Start connects the current device; once it plays, the live rope page opens.
 */
public class RopeSkippingFragment extends AbFragment {
    private static final String TAG = "RopeSkippingFragment";

    private TextView countView;
    private TextView goalView;
    private BatteryView batteryView;
    private LinearLayout startView;
    private SwipyRefreshLayout refreshLayout;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded() || intent == null) {
                return;
            }
            if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 2) {
                return;
            }
            if (intent.getAction().equals("bluetooth_battery_changed")) {
                updateBattery(intent.getIntExtra("value", 0));
            }
            if (intent.getAction().equals("bluetooth_gsensor_data") && deviceController != null) {
                updateTodayData(deviceController.getTodayData());
            }
            if (intent.getAction().equals("bluetooth_history_sync") && deviceController != null) {
                int state = intent.getIntExtra("state", 0);
                if (state == 3) {
                    updateTodayData(deviceController.getTodayData());
                }
                // A finished sync stamps the device record with the time and the versions and stores it.
                if ((state == 2 || state == 4) && device != null) {
                    device.setDevice_LastSyncTime(new Date());
                    if (deviceController.getDeviceInfo() != null) {
                        device.setDevice_FirmwareVersion(deviceController.getDeviceInfo().getFirmwareVersion());
                        device.setDevice_SoftVersion(deviceController.getDeviceInfo().getSoftVersion());
                        device.setDevice_SoftSubVersion(deviceController.getDeviceInfo().getSoftSubVersion());
                    }
                    MyDeviceDao.upsertDevice(device);
                    updateTodayData(deviceController.getTodayData());
                }
            }
            if (intent.getAction().equals("bluetooth_state_changed")) {
                int state = intent.getIntExtra("state", 0);
                if (state == -1) {
                    showTimeoutDialog();
                }
                if (state == 3) {
                    EventBus.getDefault().post(new Intent(), "update_device");
                    updateBattery(0);
                }
            }
        }
    };

    /**
     * The entity travels as a Serializable argument, so a recreated fragment gets it back in
     * onCreate.
     */
    public static RopeSkippingFragment newInstance(MyDeviceEntity entity) {
        RopeSkippingFragment fragment = new RopeSkippingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("myDevice", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (MyDeviceEntity) getArguments().getSerializable("myDevice");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sports_fragment_rope_skipping, null);
        initViews(view);
        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth_state_changed");
        filter.addAction("bluetooth_battery_changed");
        filter.addAction("bluetooth_gsensor_data");
        filter.addAction("bluetooth_history_sync");
        getActivity().registerReceiver(receiver, filter);
        loadTargets();
        onDeviceBound();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public CharSequence getTitle(Resources res) {
        return res.getString(R.string.rope_skipping);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void refreshData() {
    }

    @Override
    protected void onTargetsChanged() {
        updateTodayData(getTodayData());
    }

    @Override
    protected void onDeviceBound() {
        if (!isAdded()) return;
        if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 2) return;
        deviceController = DeviceSession.createDevice(resolveDeviceInfo());
        updateBattery(deviceController.isDeviceConnected() ? deviceController.getDeviceInfo().getBatteryPercent() : 0);
    }

    @Override
    protected void onTodayDataLoaded(TodayDataBean todayData) {
        if (todayData == null || todayData.getDeviceType() != 2) return;
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
        updateTodayData(todayData);
    }

    @Override
    public void resetBattery() {
        batteryView.setVisibility(View.INVISIBLE);
    }

    private void initViews(View view) {
        countView = (TextView) view.findViewById(R.id.curVal);
        goalView = (TextView) view.findViewById(R.id.tv_goal_complete);
        batteryView = (BatteryView) view.findViewById(R.id.battery);
        startView = (LinearLayout) view.findViewById(R.id.ll_start_view);
        countView.setTypeface(FontLoader.getTypeface());
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    loadTodayActivity();
                }
            }
        });
        // The parent must be the SportsFragment that holds the pages.
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SportsFragment) getParentFragment()).connectCurrentDevice();
            }
        });
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), BigHistoryActivity.class)
                        .putExtra("tag", getContext().getString(R.string.rope_skipping)));
            }
        });
    }

    /**
     * Only 1..102 is drawn, and only while the rope is connected; otherwise the icon hides.
     */
    private void updateBattery(int value) {
        if (deviceController == null || !isAdded()) return;
        if (deviceController.isDeviceConnected()) {
            deviceController.getDeviceInfo().setBatteryPercent(value);
            if (value <= 0 || value > 102) return;
            batteryView.setProgress(value);
            batteryView.setVisibility(View.VISIBLE);
        } else {
            batteryView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The goal is today's count as a whole percent of the count target, e.g. 37 of 50 is "74%".
     */
    private void updateTodayData(TodayDataBean data) {
        if (!isAdded() || data == null) return;
        countView.setText(data.getTodayBeatTimes() + "");
        TargetEntity target = new DevicePresenter(getContext()).getTarget(device.getDevice_Type());
        if (target != null && target.getDevice_CountTarget() != 0) {
            goalView.setText((data.getTodayBeatTimes() * 100) / target.getDevice_CountTarget() + "%");
        }
    }

    @Override
    protected void startPlaying() {
        if (DeviceSession.getCurrentSession() != null && getCurrentDevice().getDeviceType() != 2) {
            DeviceSession.getCurrentSession().disconnectDevice();
            DeviceSession.getCurrentSession().dispose();
        }
        deviceController = DeviceSession.createDevice(resolveDeviceInfo());
        if (!isAdded()) return;
        // Launches with the stored rope of the logged-in user.
        MyDeviceEntity myDevice = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 2);
        Intent intent = new Intent(SportApplication.getInstance(), DevicePlayingActivity.class);
        intent.putExtra("device", myDevice);
        startActivity(intent);
    }
}
