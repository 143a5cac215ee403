/*
 * Badminton page showing today's hit count, the percent of the count goal and the battery for a
 * device of type 1. The entity comes from the fragment arguments. A broadcast receiver and an
 * EventBus subscriber are registered in onCreateView and removed in onDestroyView. Every broadcast
 * action except "bluetooth_state_changed" is ignored unless the current device's type is 1.
 * Battery, sensor and sync broadcasts update the views through the DeviceSession created in
 * onDeviceBound or prepareDevice, and pull-to-refresh reloads today's activity through the base
 * class. startPlaying rebuilds the session and opens DevicePlayingActivity with the user's type-1
 * entity.
 */
package com.talvidex.lenwave.fragments.sports_fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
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

public class BadmintonFragment extends AbFragment {

    private TextView curValueView;
    private TextView goalView;
    private BatteryView batteryView;
    private LinearLayout startLayout;
    /**
     * Last bean accepted by onTodayDataLoaded. setTarget falls back to it when no session exists.
     */
    private TodayDataBean lastTodayData;
    private SwipyRefreshLayout refreshLayout;
    /**
     * One receiver dispatches on the action string. It returns early on a null intent or when
     * detached, because the handlers touch views and resources.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (!isAdded())
                return;

            if (intent.getAction().equals("bluetooth_battery_changed")) {
                // Is the device, active to this page?
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 1)
                    return;
                // The "value" extra defaults to 0, which updateBattery stores on a connected
                // session but does not draw.
                updateBattery(intent.getIntExtra("value", 0));
            }

            // For this action only the type check runs, and no further work is done.
            if (intent.getAction().equals("bluetooth_internet_data")) {
                // Is the device, active to this page?
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 1)
                    return;
            }
            // When the device name is changed.
            if (intent.getAction().equals("bluetooth_device_name_changed")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 1)
                    return;
                // The one string from the "device_name" extra is used as both the device name and
                // the note.
                String remark = intent.getStringExtra("device_name");
                renameDevice(remark, remark);
            }

            if (intent.getAction().equals("bluetooth_firmware_loss")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 1)
                    return;
                // No upgrade prompt is shown while the connection manager reports it is paused.
                if (BleConnectionManager.getInstance().isPaused())
                    return;
                // Ask the user to upgrade the firmware.
                showFirmwareUpgradeDialog();
            }

            if (intent.getAction().equals("bluetooth_gsensor_data")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 1)
                    return;
                // Sensor updates read the session's own today bean, not the cached bean of the
                // base class.
                showTodayData(deviceController.getTodayData());
            }

            if (intent.getAction().equals("bluetooth_history_sync")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 1)
                    return;
                int state = intent.getIntExtra("state", 0);
                // State 3 refreshes the shown counts. States 2 and 4 stamp the sync time and the
                // versions from getDeviceInfo(), store them and show a sync message.
                if (state == 3) {
                    showTodayData(deviceController.getTodayData());
                }
                // Record the last sync time and the versions.
                if (state == 2 || state == 4) {
                    // The entity is updated and stored only when both it and the session's device
                    // info exist, but the sync message is shown either way.
                    if (device != null && deviceController.getDeviceInfo() != null) {
                        device.setDevice_LastSyncTime(new Date());
                        device.setDevice_FirmwareVersion(deviceController.getDeviceInfo().getFirmwareVersion());
                        device.setDevice_SoftVersion(deviceController.getDeviceInfo().getSoftVersion());
                        device.setDevice_SoftSubVersion(deviceController.getDeviceInfo().getSoftSubVersion());
                        MyDeviceDao.upsertDevice(device);

                    }
                    showSyncResult();

                }
            }

            // Handled for any device type, without the type-1 check the other actions use.
            if (intent.getAction().equals("bluetooth_state_changed")) {
                int state = intent.getIntExtra("state", 0);
                if (state == BluetoothAdapter.STATE_OFF) {
                    // With a connected session, zero clears the stored percent and leaves the
                    // indicator untouched. Otherwise updateBattery hides the indicator.
                    updateBattery(0);
                }

                // State -1 from the "state" extra shows the shared timeout dialog. State 3 posts
                // an empty intent under "update_device" and then clears the battery.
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
     * The entity travels in the arguments bundle under "myDevice", so onCreate can read it back
     * when the fragment is recreated.
     */
    public static BadmintonFragment newInstance(MyDeviceEntity entity) {
        BadmintonFragment homeFragment = new BadmintonFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("myDevice", entity);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns device directly, unlike setDevice, which keeps the first value it is given.
        device = (MyDeviceEntity) getArguments().getSerializable("myDevice");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here pairs with the unregister calls in onDestroyView, so the subscriber
        // and the receiver live as long as the view.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.sports_fragment_badminton, null);
        bindViews(view);
        registerReceivers();

        bindClickListeners();
        // loadTargets starts the target and activity load, then onDeviceBound creates the session
        // and sets the battery indicator.
        loadTargets();
        onDeviceBound();
        return view;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.badminton);
    }

    @Override
    protected void onDeviceBound() {
        if (!isAdded())
            return;
        // Only when the current device is a badminton device.
        if (getCurrentDevice() != null && getCurrentDevice().getDeviceType() == 1) {
            // A new session is created for the resolved device. Battery comes from it when
            // isDeviceConnected() is true, otherwise 0.
            deviceController = DeviceSession.createDevice(resolveDeviceInfo());
            if (deviceController.isDeviceConnected()) {
                updateBattery(deviceController.getDeviceInfo().getBatteryPercent());
            } else {
                updateBattery(0);
            }
        }
    }

    private void bindViews(View view) {
        curValueView = (TextView) view.findViewById(R.id.curVal);
        goalView = (TextView) view.findViewById(R.id.tv_goal_complete);
        batteryView = (BatteryView) view.findViewById(R.id.battery);
        startLayout = (LinearLayout) view.findViewById(R.id.ll_start_view);
        curValueView.setTypeface(FontLoader.getTypeface());
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        // Only a pull from the top reloads today's activity. The spinner is stopped in
        // onTodayDataLoaded once data of type 1 arrives.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    loadTodayActivity();
                }
            }
        });
    }

    private void updateBattery(int percentage) {
        // Does nothing without a session or when detached, so early broadcasts before
        // onDeviceBound are dropped.
        if (deviceController == null)
            return;
        if (!isAdded())
            return;
        if (deviceController.isDeviceConnected()) {
            // The value is stored on the session even when it falls outside the range that gets
            // drawn.
            deviceController.getDeviceInfo().setBatteryPercent(percentage);

            // Only 1 through 102 reach the view; for example, 0 or 103 leave the indicator as it
            // was.
            if (percentage <= 0 || percentage > 102)
                return;
            // update the progress.
            batteryView.setProgress(percentage);
            batteryView.setVisibility(View.VISIBLE);
        } else {
            // When disconnected, the indicator is hidden whatever percentage was passed.
            if (batteryView != null && batteryView.getVisibility() == View.VISIBLE)
                batteryView.setVisibility(View.INVISIBLE);
        }
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth_device_name_changed");
        filter.addAction("bluetooth_state_changed");
        filter.addAction("bluetooth_battery_changed");
        filter.addAction("bluetooth_gsensor_data");
        filter.addAction("bluetooth_history_sync");
        filter.addAction("bluetooth_internet_data");
        filter.addAction("bluetooth_firmware_loss");
        // The flagged overload is used from TIRAMISU on. RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(deviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(deviceReceiver, filter);
        }
    }

    private void showTodayData(TodayDataBean data) {
        if (!isAdded())
            return;
        if (data != null) {
            curValueView.setText("" + data.getTodayBeatTimes());
            TargetEntity target = new DevicePresenter(getContext()).getTarget(device.getDevice_Type());
            if (target != null && target.getDevice_CountTarget() != 0) {
                // Integer percent of the count goal, truncated: 150 hits against a goal of 400
                // gives 15000 / 400 = 37%. A zero or missing goal skips the update, leaving the
                // previous text.
                int percent = data.getTodayBeatTimes() * 100 / target.getDevice_CountTarget();
                goalView.setText(percent + "%");
            }
        }
    }

    private void showSyncResult() {
        if (!isAdded())
            return;
        // Entities whose isGeneration() is true get the plain message. Otherwise the stats
        // message, formatted with the synced and total counts, appears only when at least one item
        // was synced.
        if (device.isGeneration()) {
            ToastUtil.showToast(R.string.sync_completed);
        } else {
            SyncStats stats = deviceController.getSyncStats();
            if (stats.getSyncedCount() > 0) {
                ToastUtil.showToast(String.format(getString(R.string.sync_completed_stats), stats.getSyncedCount(), stats.getTotalCount()));
            } else {
                ToastUtil.showToast(R.string.sync_completed);
            }
        }
    }

    private void bindClickListeners() {
        // The tap casts the parent to SportsFragment, so this page must be hosted inside one.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SportsFragment) getParentFragment()).connectCurrentDevice();
            }
        });


        curValueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen receives the localized badminton title as its "tag" extra.
                startActivity(new Intent(SportApplication.getInstance(), BigHistoryActivity.class).putExtra("tag", getContext().getString(R.string.badminton)));
            }
        });
    }

    @Override
    protected void startPlaying() {
        // The session is rebuilt before the detach check, so it is replaced even when the activity
        // is not launched.
        prepareDevice();
        if (!isAdded())
            return;
        // Find the user's badminton device.
        MyDeviceEntity current = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 1);
        // The activity receives the type-1 entity read from the database for this user, which may
        // differ from this fragment's device field.
        Intent intent = new Intent(SportApplication.getInstance(), DevicePlayingActivity.class);
        intent.putExtra("device", current);
        startActivity(intent);
    }

    @Override
    protected void onTodayDataLoaded(TodayDataBean data) {
        // Beans for other device types are dropped, so data for another sport cannot overwrite
        // this page.
        if (data == null || data.getDeviceType() != 1)
            return;
        // Ends the pull-to-refresh spinner started by the listener set in bindViews.
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        lastTodayData = data;
        showTodayData(data);

    }

    @Override
    public void resetBattery() {
        // Hide the battery indicator.
        batteryView.setVisibility(View.INVISIBLE);
    }

    private void prepareDevice() {
        // The old session is disconnected and disposed only when one exists and either the current
        // device is not type 1 or its isEarlyDevice flag differs from the entity's isGeneration
        // flag.
        if (DeviceSession.getCurrentSession() != null && (getCurrentDevice().getDeviceType() != 1 || getCurrentDevice().isEarlyDevice() != device.isGeneration())) {
            // Release the previous session when the device type or generation differs.
            DeviceSession.getCurrentSession().disconnectDevice();
            DeviceSession.getCurrentSession().dispose();
        }
        // A new session is created every time, for the device chosen by resolveDeviceInfo.
        deviceController = DeviceSession.createDevice(resolveDeviceInfo());
    }

    @Override
    protected void onTargetsChanged() {

    }

    /**
     * EventBus handler for the "setTarget" tag. It redraws the goal percent against the newly
     * stored target, preferring the session's today bean over the last loaded one.
     */
    @Subscriber(tag = "setTarget")
    public void setTarget(Object any) {
        if (!isAdded())
            return;
        if (deviceController != null)
            showTodayData(deviceController.getTodayData());

        else if (lastTodayData != null)
            showTodayData(lastTodayData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver was registered on the activity, so it is unregistered there. The check
        // skips the call when the fragment has no activity.
        if (deviceReceiver != null && getActivity() != null)
            getActivity().unregisterReceiver(deviceReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports that this page cannot scroll in either direction.
        return false;
    }

    @Override
    public void refreshData() {

    }
}
