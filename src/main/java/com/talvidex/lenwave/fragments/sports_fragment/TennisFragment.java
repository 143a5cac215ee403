/*
 * Shows today's count, goal percentage and battery level for a current device of type 4, and keeps
 * them current from Bluetooth broadcasts and EventBus events. onCreateView registers a broadcast
 * receiver and an EventBus subscriber, and onDestroyView removes both. Broadcasts are checked for
 * device type 4 and then routed to updateBattery, updateTodayData or the sync toast. History sync
 * states 2 and 4 save the sync time and versions to the device table and report synced counts. The
 * controller, the inherited device field and the cached day data are shared by the receiver, the
 * refresh callbacks and the setTarget subscriber.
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

public class TennisFragment extends AbFragment {
    /**
     * Returned by getName.
     */
    private static final String TAG = "TennisFragment";

    /**
     * Day data last passed to onTodayDataLoaded; setTarget uses it only when no controller exists.
     */
    private TodayDataBean cachedTodayData;
    private TextView countView;
    private TextView goalView;
    private BatteryView batteryView;
    private LinearLayout startView;
    /**
     * Each action is tested in its own branch, and a failed type check returns from onReceive
     * entirely. Only bluetooth_state_changed is handled whatever device is current.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts after detach, since the branches touch views and resources.
            if (!isAdded() || intent == null) {
                return;
            }
            if (intent.getAction().equals("bluetooth_battery_changed")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 4)
                    return;
                // A missing extra gives 0, which is recorded but never drawn.
                int val = intent.getIntExtra("value", 0);
                updateBattery(val);
            }
            // Only the type check runs for this action; nothing follows it.
            if (intent.getAction().equals("bluetooth_internet_data")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 4)
                    return;
            }

            if (intent.getAction().equals("bluetooth_device_name_changed")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 4)
                    return;
                String deviceName = intent.getStringExtra("device_name");
                // Passes the received name as both arguments to the inherited renameDevice.
                renameDevice(deviceName, deviceName);
            }

            if (intent.getAction().equals("bluetooth_firmware_loss")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 4)
                    return;
                // The upgrade dialog is skipped while the connection manager reports it is paused.
                if (!BleConnectionManager.getInstance().isPaused())
                    showFirmwareUpgradeDialog();
            }

            if (intent.getAction().equals("bluetooth_gsensor_data")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 4)
                    return;
                // Totals come from the controller; this action's extras are not read.
                TodayDataBean data = deviceController.getTodayData();
                updateTodayData(data);
            }
            if (intent.getAction().equals("bluetooth_history_sync")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 4)
                    return;
                int state = intent.getIntExtra("state", 0);
                // State 3 redraws the totals without saving.
                if (state == 3) {
                    TodayDataBean data = deviceController.getTodayData();
                    updateTodayData(data);
                }

                // States 2 and 4 save the sync time and the controller's versions to the bound
                // record, then show the sync toast; the totals are not redrawn in this branch.
                if ((state == 2) || state == 4) {
                    if (device != null) {
                        device.setDevice_LastSyncTime(new Date());
                        device.setDevice_FirmwareVersion(deviceController.getDeviceInfo().getFirmwareVersion());
                        device.setDevice_SoftVersion(deviceController.getDeviceInfo().getSoftVersion());
                        device.setDevice_SoftSubVersion(deviceController.getDeviceInfo().getSoftSubVersion());
                        MyDeviceDao.upsertDevice(device);
                    }
                    showSyncCompleted();
                }
            }
            if (intent.getAction().equals("bluetooth_state_changed")) {
                int state = intent.getIntExtra("state", 0);
                // Passing 0 hides a visible icon when the controller reports disconnected, and
                // otherwise only records 0.
                if (state == BluetoothAdapter.STATE_OFF) {
                    updateBattery(0);
                }

                // State -1 opens the inherited timeout dialog.
                if (state == -1) {
                    showTimeoutDialog();
                }
                if (state == 3) {
                    // State 3 posts an empty Intent on the "update_device" tag, then zeroes the
                    // battery.
                    EventBus.getDefault().post(new Intent(), "update_device");
                    updateBattery(0);
                }
            }
        }

    };
    /**
     * Assigned in initViews; onTodayDataLoaded and the refresh listener rely on it.
     */
    private SwipyRefreshLayout refreshLayout;

    /**
     * The "myDevice" key must match the one onCreate reads; arguments are kept across fragment
     * recreation.
     */
    public static TennisFragment newInstance(MyDeviceEntity entity) {
        TennisFragment fragment = new TennisFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("myDevice", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Matched by the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.sports_fragment_tennis, null);
        // Views are bound before the receiver and onDeviceBound can call updateBattery or
        // updateTodayData on them.
        initViews(view);
        registerReceivers();
        initListeners();
        loadTargets();
        onDeviceBound();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set by newInstance.
        device = (MyDeviceEntity) getArguments().getSerializable("myDevice");
    }

    @Override
    public CharSequence getTitle(Resources res) {
        return res.getString(R.string.tennis);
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

    }

    @Override
    protected void onDeviceBound() {
        // Attachment is checked before the device type, the reverse of the type-5 screen's order.
        if(!isAdded())
            return;
        if (getCurrentDevice() == null||getCurrentDevice().getDeviceType()!=4)
            return;
        // Every bind builds a new controller from the resolved device info.
        deviceController = DeviceSession.createDevice(resolveDeviceInfo());

        // Shows the percent the controller already holds when isDeviceConnected is true; otherwise
        // passes 0, which hides a visible icon.
        if (deviceController.isDeviceConnected()) {
            updateBattery(deviceController.getDeviceInfo().getBatteryPercent());
        } else
            updateBattery(0);
    }

    @Override
    protected void onTodayDataLoaded(TodayDataBean todayData) {
        // Skips null data and data whose device type is not 4.
        if (todayData==null ||todayData.getDeviceType() != 4)
            return;
        // Stops the spinner started by a top pull.
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
        cachedTodayData = todayData;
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
                // Only a top pull reloads today's activity.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    TennisFragment.this.loadTodayActivity();
                }
            }
        });
    }

    private void updateBattery(final int val) {
        // Uses whichever controller onDeviceBound or refreshDevice last built; before either runs,
        // the call does nothing.
        if (deviceController == null) return;
        if(!isAdded()) return ;
        if (deviceController.isDeviceConnected()) {
            // Recorded before the range check, so 0 is stored but not drawn.
            deviceController.getDeviceInfo().setBatteryPercent(val);
            // Values 1 to 102 are drawn; for example, 60 sets progress 60 and shows the icon,
            // while 0 or 120 leave it unchanged.
            if (val <= 0 || val > 102)
                return;
            batteryView.setProgress(val);
            batteryView.setVisibility(View.VISIBLE);
        } else {
            if (batteryView != null) {
                // Checks only this view's own visibility, not that of its ancestors.
                if (batteryView.getVisibility() == View.VISIBLE) {
                    batteryView.setVisibility(View.INVISIBLE);
                }
            }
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
        // From API 33, a receiver registered at run time must declare whether it is exported; this
        // one is not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    private void initListeners() {
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SportsFragment)getParentFragment()).connectCurrentDevice();
            }
        });
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), BigHistoryActivity.class).putExtra("tag",getContext().getString(R.string.tennis)));
            }
        });
    }

    private void updateTodayData(TodayDataBean data) {
        if(!isAdded())
            return;
        if (data != null) {
            countView.setText(data.getTodayBeatTimes()+"");
            DevicePresenter presenter = new DevicePresenter(getContext());
            // The target is fetched by the bound device's type on each update.
            TargetEntity target = presenter.getTarget(device.getDevice_Type());
            if (target != null) {
                // A zero target is skipped, so no division by zero occurs and the old percentage
                // text stays.
                if (target.getDevice_CountTarget() != 0) {
                    // Truncating integer math: 730 of 1000 gives 73000 / 1000 = 73, shown as
                    // "73%"; 2000 of 1000 shows "200%".
                    int goal = (data.getTodayBeatTimes() * 100) / target.getDevice_CountTarget();
                    String stageWrapperSpan = goal + "%";
                    goalView.setText(stageWrapperSpan);
                }
            }
        }
    }

    private void showSyncCompleted() {
        if(!isAdded())
            return;
        // For example, syncedCount 3 and totalCount 5 are passed as the two format arguments of
        // sync_completed_stats; 0 synced falls back to the plain message.
        SyncStats stats = deviceController.getSyncStats();
        if (stats.getSyncedCount() > 0)
            ToastUtil.showToast(String.format(getString(R.string.sync_completed_stats), stats.getSyncedCount(), stats.getTotalCount()));
        else
            ToastUtil.showToast(R.string.sync_completed);
    }

    @Override
    protected void startPlaying() {
        // Runs before the attached check, so the controller is rebuilt even if the fragment has
        // detached.
        refreshDevice();
        if(!isAdded()) return ;
        // The playing screen opens only for a bound device whose isGeneration is true; otherwise
        // the call only rebuilds the controller.
        if (device != null){
            if (device.isGeneration()) {
                // Passes the signed-in user's stored type-4 record, not the device field.
                MyDeviceEntity myDevice = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), 4);
                Intent intent = new Intent(SportApplication.getInstance(), DevicePlayingActivity.class);
                intent.putExtra("device", myDevice);
                startActivity(intent);
            }
        }
    }

    private void refreshDevice() {
        if (DeviceSession.getCurrentSession() != null) {
            // The session is disconnected and disposed when the current device is not type 4 or
            // its early flag differs from the bound record's isGeneration; a new controller is
            // created either way.
            if(getCurrentDevice().getDeviceType() != 4
                    ||getCurrentDevice().isEarlyDevice() != device.isGeneration()) {
                DeviceSession.getCurrentSession().disconnectDevice();
                DeviceSession.getCurrentSession().dispose();
            }
        }
        deviceController = DeviceSession.createDevice(resolveDeviceInfo());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must pair with registerReceivers, since unregistering a receiver that is not registered
        // throws.
        if (receiver != null && getActivity() != null)
            getActivity().unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * On the "setTarget" tag, recomputes the goal text from live controller data, or from the
     * cached copy when there is no controller.
     */
    @Subscriber(tag = "setTarget")
    public void setTarget(Object obj){
        if(!isAdded())
            return;
        if(deviceController != null){
            updateTodayData(deviceController.getTodayData());
        }else if(cachedTodayData!=null){
            updateTodayData(cachedTodayData);
        }
    }
}
