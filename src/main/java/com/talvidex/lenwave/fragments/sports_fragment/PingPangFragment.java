/*
 * Shows today's beat count, the goal percentage and the battery level for the device of type 3,
 * and starts a play session for it. Device data reaches it through a BroadcastReceiver registered
 * on the activity, through onTodayDataLoaded and through EventBus events tagged setTarget. The
 * receiver and onTodayDataLoaded ignore data unless the device is type 3, apart from Bluetooth
 * state changes. deviceController is recreated in onDeviceBound and in prepareSession, and is read
 * by the battery, sync and display methods. The receiver and the EventBus registration are made in
 * onCreateView and released in onDestroyView.
 */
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
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.device.SyncStats;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.fragments.SportsFragment;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.views.BatteryView;
import com.talvidex.lenwave.views.ToastUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.Date;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PingPangFragment extends AbFragment {
    private static final String TAG = "PingPangFragment";
    private TextView valueText;

    private TextView goalText;
    private BatteryView batteryView;

    private LinearLayout startView;
    /**
     * Holds the last bean accepted by onTodayDataLoaded; setTarget falls back to it when there is
     * no controller.
     */
    private TodayDataBean todayData;
    private SwipyRefreshLayout refreshLayout;

    public static PingPangFragment newInstance(MyDeviceEntity device) {
        PingPangFragment fragment = new PingPangFragment();
        Bundle args = new Bundle();
        args.putSerializable("myDevice", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments built by newInstance. The device is read here, before any view
        // exists, so showTodayData and prepareSession can use it.
        device = (MyDeviceEntity) (getArguments().getSerializable("myDevice"));
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.pingpang);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.sports_fragment_pingpang, null);
        bindViews(view);
        // Registers on the activity; onDestroyView undoes this.
        registerReceiver();
        bindListeners();
        loadTargets();

        onDeviceBound();

        return view;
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

    }

    @Override
    protected void onTodayDataLoaded(TodayDataBean dataBean) {
        // Only type-3 beans are accepted. A pull-to-refresh spinner started from bindViews is
        // stopped here.
        if (dataBean != null && dataBean.getDeviceType() == 3) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            todayData = dataBean;
            showTodayData(dataBean);
        }
    }

    @Override
    public void resetBattery() {
        batteryView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDeviceBound() {
        if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 3) {
            return;
        }
        // A fresh controller is taken from DeviceSession on each bind. When isDeviceConnected() is
        // false, updateBattery(0) hides the battery view.
        deviceController = DeviceSession.createDevice(resolveDeviceInfo());
        if (deviceController.isDeviceConnected()) {
            updateBattery(deviceController.getDeviceInfo().getBatteryPercent());
        } else {
            updateBattery(0);
        }
    }


    /**
     * #### 初始化View
     */
    private void bindViews(View rootView) {
        valueText = (TextView) rootView.findViewById(R.id.curVal);
        goalText = (TextView) rootView.findViewById(R.id.tv_goal_complete);
        batteryView = (BatteryView) rootView.findViewById(R.id.battery);
        startView = (LinearLayout) rootView.findViewById(R.id.ll_start_view);

        valueText.setTypeface(FontLoader.getTypeface());

        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads today's activity.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    loadTodayActivity();
                }
            }
        });

    }


    private void updateBattery(int value) {
        if (deviceController == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // The value is stored on the device info even when it is not drawn. Only 1 to 102 is
        // displayed, so updateBattery(0) while connected leaves the view as it was. When
        // disconnected, a visible battery view is hidden.
        if (deviceController.isDeviceConnected()) {
            deviceController.getDeviceInfo().setBatteryPercent(value);
            if (value > 0 && value <= 102) {
                batteryView.setProgress(value);
                batteryView.setVisibility(View.VISIBLE);
            }
        } else if (batteryView != null && batteryView.getVisibility() == View.VISIBLE) {
            batteryView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 注册广播接收者
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Actions this fragment listens for; getActivity() must be non-null, which holds during
        // onCreateView.
        filter.addAction("bluetooth_device_name_changed");
        filter.addAction("bluetooth_state_changed");
        filter.addAction("bluetooth_battery_changed");
        filter.addAction("bluetooth_gsensor_data");
        filter.addAction("bluetooth_history_sync");
        filter.addAction("bluetooth_internet_data");
        filter.addAction("bluetooth_firmware_loss");
        getActivity().registerReceiver(deviceReceiver, filter);
    }

    /**
     * #### 绑定Listener
     */
    private void bindListeners() {
        // Asks the parent to connect; the parent fragment must be a SportsFragment for this cast
        // to succeed.
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SportsFragment) getParentFragment()).connectCurrentDevice();
            }
        });
        valueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), BigHistoryActivity.class)
                        .putExtra("tag", PingPangFragment.this.getContext().getString(R.string.pingpang)));
            }
        });
    }

    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested by a separate if. A failed device-type check returns from the
            // whole method.
            if (intent == null) return;
            if (!PingPangFragment.this.isAdded()) {
                return;
            }
            if (intent.getAction().equals("bluetooth_battery_changed")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 3) {
                    return;
                }
                // A missing extra reads as 0, which updateBattery does not display.
                int battery = intent.getIntExtra("value", 0);
                updateBattery(battery);
            }

            if (intent.getAction().equals("bluetooth_internet_data")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 3) {
                    return;
                }
            }

            if (intent.getAction().equals("bluetooth_device_name_changed")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 3) {
                    return;
                }
                String deviceName = intent.getStringExtra("device_name");
                renameDevice(deviceName, deviceName);
            }
            if (intent.getAction().equals("bluetooth_firmware_loss")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 3) {
                    return;
                }
                // The upgrade dialog is held back while BleConnectionManager reports that it is
                // paused.
                if (!BleConnectionManager.getInstance().isPaused()) {
                    showFirmwareUpgradeDialog();
                }
            }
            if (intent.getAction().equals("bluetooth_gsensor_data")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 3) {
                    return;
                }
                // Reads fresh totals from the controller rather than from the intent.
                TodayDataBean dataBean = deviceController.getTodayData();
                showTodayData(dataBean);
            }
            if (intent.getAction().equals("bluetooth_history_sync")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 3) {
                    return;
                }
                int state = intent.getIntExtra("state", 0);
                // State 3 refreshes the display. States 2 and 4 stamp the sync time and the
                // firmware and software versions from the controller onto device, save it with
                // upsertDevice, then show the sync toast.
                if (state == 3) {
                    showTodayData(deviceController.getTodayData());
                }
                if (state == 2 || state == 4) {
                    if (device != null) {
                        device.setDevice_LastSyncTime(new Date());
                        device.setDevice_FirmwareVersion(deviceController.getDeviceInfo().getFirmwareVersion());
                        device.setDevice_SoftVersion(deviceController.getDeviceInfo().getSoftVersion());
                        device.setDevice_SoftSubVersion(deviceController.getDeviceInfo().getSoftSubVersion());
                        MyDeviceDao.upsertDevice(device);
                    }
                    showSyncResult();
                }
            }
            // Not filtered by device type, so this runs for any device's state broadcast.
            if (intent.getAction().equals("bluetooth_state_changed")) {
                int state = intent.getIntExtra("state", 0);
                if (state == 10) {
                    updateBattery(0);
                }
                if (state == -1) {
                    showTimeoutDialog();
                }
                if (state == 3) {

                    // Posts an empty intent tagged update_device for any subscriber.
                    EventBus.getDefault().post(new Intent(), "update_device");
                    updateBattery(0);
                }
            }
        }
    };

    private void showTodayData(TodayDataBean todayData) {
        if (!isAdded() || todayData == null) {
            return;
        }
        valueText.setText(todayData.getTodayBeatTimes() + "");
        DevicePresenter presenter = new DevicePresenter(getContext());
        // A new presenter is built on each call, and the goal is looked up by the stored device's
        // type.
        TargetEntity target = presenter.getTarget(device.getDevice_Type());
        if (target != null && target.getDevice_CountTarget() != 0) {
            // Integer percentage: 45 beats against a target of 60 gives 4500 / 60 = 75%, and
            // counts past the target exceed 100. A zero target is skipped to avoid dividing by
            // zero, and a missing target leaves the previous text.
            int complete = todayData.getTodayBeatTimes() * 100 / target.getDevice_CountTarget();
            goalText.setText(complete + "%");
        }
    }

    private void showSyncResult() {
        if (!isAdded()) {
            return;
        }
        SyncStats stats = deviceController.getSyncStats();
        // For example, 3 completed of 5 total fills sync_completed_stats; with none completed, the
        // plain sync_completed message is shown.
        if (stats.getCompleted() > 0) {
            ToastUtil.showToast(String.format(getString(R.string.sync_completed_stats), stats.getCompleted(), stats.getTotal()));
        } else {
            ToastUtil.showToast(R.string.sync_completed);
        }
    }

    @Override
    protected void startPlaying() {
        // The session is prepared before the isAdded check, so the controller is replaced even if
        // the fragment is no longer added.
        prepareSession();
        if (!isAdded()) {
            return;
        }
        // Looked up by the logged-in user and type 3, independently of the device field.
        MyDeviceEntity device = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 3);

        Intent intent = new Intent(SportApplication.getInstance(), DevicePlayingActivity.class);
        intent.putExtra("device", device);
        startActivity(intent);
    }

    private void prepareSession() {
        if (DeviceSession.getCurrentSession() != null) {
            // The existing session is kept only when the current device is type 3 and its early
            // flag matches device's generation flag. Otherwise it is disconnected and disposed
            // before a new controller is created. getCurrentDevice() must be non-null here.
            if (getCurrentDevice().getDeviceType() != 3 || getCurrentDevice().isEarlyDevice() != device.isGeneration()) {
                DeviceSession.getCurrentSession().disconnectDevice();
                DeviceSession.getCurrentSession().dispose();
            }
        }
        deviceController = DeviceSession.createDevice(resolveDeviceInfo());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getActivity() can be null by this point, and unregistering is skipped then.
        if (deviceReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(deviceReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "setTarget")
    public void setTarget(Object o) {
        // Recomputes the goal percentage after a goal change, using controller data if a
        // controller exists and the cached bean otherwise.
        if (deviceController != null) {
            showTodayData(deviceController.getTodayData());
        } else if (todayData != null) {
            showTodayData(todayData);
        }
    }
}
