/*
 * Shows today's count, goal percentage and battery level for a current device of type 5, and keeps
 * them current from Bluetooth broadcasts and EventBus events. Creating the view registers the
 * broadcast receiver and the EventBus subscriber, and onDestroyView removes both, so the two must
 * stay paired. Broadcasts are checked for device type 5 and then routed to updateBattery or
 * updateTodayData. History sync states 2 and 4 also write sync time and versions to the device
 * table and may ask once for a spring setting. The controller, the inherited device field and the
 * cached day data are shared by the receiver, the refresh callbacks and the setTarget subscriber.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.activities.BigHistoryActivity;
import com.talvidex.lenwave.activities.DevicePlayingActivity;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.core.util.ActivityUtil;
import com.talvidex.lenwave.core.util.SpringPrefs;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.fragments.SportsFragment;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.BatteryView;
import com.talvidex.lenwave.views.ToastUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.Date;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SpeedBallFragment extends AbFragment {

    /**
     * Last day data passed to onTodayDataLoaded; setTarget falls back to it only when no device
     * controller exists.
     */
    private TodayDataBean cachedTodayData;
    private TextView countView;
    private TextView goalView;
    private BatteryView batteryView;
    private LinearLayout startView;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Handles the actions added in registerReceivers. Each action is tested in its own branch, and
     * each type check returns from onReceive as a whole. So while a device other than type 5 is
     * current, only the bluetooth_state_changed branch, which has no type check, still does work.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts that arrive after the fragment is detached, since the later steps
            // touch views and resources.
            if(!isAdded()||intent == null){
                return;
            }
            if (intent.getAction().equals("bluetooth_battery_changed")) {
                if (getCurrentDevice() == null||getCurrentDevice().getDeviceType()!= 5)
                    return;
                // A missing extra gives 0, which updateBattery records but never draws.
                int val = intent.getIntExtra("value", 0);
                updateBattery(val);
            }
            if (intent.getAction().equals("bluetooth_internet_data")) {
            }
            if (intent.getAction().equals("bluetooth_device_name_changed")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 5)
                    return;
                String deviceName = intent.getStringExtra("device_name");
                // The same name is passed as both arguments to the inherited renameDevice.
                renameDevice(deviceName, deviceName);
            }

            if (intent.getAction().equals("bluetooth_firmware_loss")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 5)
                    return;
                // The upgrade dialog appears only while the connection manager reports it is not
                // paused.
                if (!BleConnectionManager.getInstance().isPaused())
                    showFirmwareUpgradeDialog();
            }

            if (intent.getAction().equals("bluetooth_gsensor_data")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 5)
                    return;
                // Reads the running totals from the controller; the intent's extras are not read
                // for this action.
                TodayDataBean data = deviceController.getTodayData();
                updateTodayData(data);
            }
            if (intent.getAction().equals("bluetooth_history_sync")) {
                if (getCurrentDevice() == null || getCurrentDevice().getDeviceType() != 5)
                    return;
                int state = intent.getIntExtra("state", 0);
                // State 3 redraws the totals mid-sync without saving anything.
                if (state == 3) {
                    TodayDataBean data = deviceController.getTodayData();
                    updateTodayData(data);
                }

                // States 2 and 4 end the sync: the bound record gets the current time and the
                // controller's firmware and software versions and is upserted. Then the totals are
                // redrawn, the spring dialog may appear and a toast is shown.
                if ((state == 2) || state == 4) {
                    if (device != null) {
                        device.setDevice_LastSyncTime(new Date());
                        device.setDevice_FirmwareVersion(deviceController.getDeviceInfo().getFirmwareVersion());
                        device.setDevice_SoftVersion(deviceController.getDeviceInfo().getSoftVersion());
                        device.setDevice_SoftSubVersion(deviceController.getDeviceInfo().getSoftSubVersion());
                        MyDeviceDao.upsertDevice(device);
                    }
                    updateTodayData(deviceController.getTodayData());
                    showSpringDialog();
                    showSyncCompleted();
                }
            }
            // There is no device-type check here, so every state change reaches this fragment
            // whichever device is current.
            if (intent.getAction().equals("bluetooth_state_changed")) {
                int state = intent.getIntExtra("state", 0);
                // updateBattery(0) hides a visible icon if the session reports disconnected; if it
                // still reports connected, it only records 0.
                if (state == BluetoothAdapter.STATE_OFF) {
                    updateBattery(0);
                }

                // State -1 opens the inherited timeout dialog.
                if (state == -1) {
                   showTimeoutDialog();
                }
                if (state == 3) {
                    // State 3 notifies "update_device" subscribers with an empty Intent before the
                    // battery is zeroed.
                    EventBus.getDefault().post(new Intent(), "update_device");
                    updateBattery(0);
                }

            }
        }
    };

    /**
     * Stores the entity under "myDevice", the key onCreate reads back. Arguments survive fragment
     * recreation, so the device is restored too.
     */
    public static SpeedBallFragment newInstance(MyDeviceEntity entity ){
        SpeedBallFragment fragment = new SpeedBallFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("myDevice", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the inherited device field; this needs arguments set through newInstance.
        device = (MyDeviceEntity) getArguments().getSerializable("myDevice");
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public CharSequence getTitle(Resources res) {
        return res.getString(R.string.string_speed_ball);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroyView, so each view creation registers once.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.sports_fragment_speedball,null);
        // Views are bound before the receiver is registered and before onDeviceBound runs, because
        // both paths reach updateBattery and updateTodayData, which use these views.
        initViews(view);
        registerReceivers();
        initListeners();
        loadTargets();
        onDeviceBound();
        return view;
    }


    private void initViews(View view) {
        countView = (TextView) view.findViewById(R.id.curVal);
        goalView = (TextView) view.findViewById(R.id.tv_goal_complete);
        batteryView = (BatteryView) view.findViewById(R.id.battery);
        startView = (LinearLayout) view.findViewById(R.id.ll_start_view);
        countView.setTypeface(FontLoader.getTypeface());

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        // Only a pull from the top reloads today's activity; the reload reports back through
        // onTodayDataLoaded, which stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    SpeedBallFragment.this.loadTodayActivity();
                }
            }
        });
    }

    @Override
    protected void onTargetsChanged() {

    }

    @Override
    protected void onDeviceBound() {
        // Acts only for a current device of type 5 while attached; otherwise the existing
        // controller is left as it is.
        if (getCurrentDevice() == null||getCurrentDevice().getDeviceType()!=5)
            return;
        if(!isAdded())
            return;
        // Builds a new controller from the resolved device info each time a device is bound.
        deviceController = DeviceSession.createDevice(resolveDeviceInfo());
        // Shows the percent the controller already holds when isDeviceConnected is true; otherwise
        // passes 0.
        if (deviceController.isDeviceConnected()) {
            updateBattery(deviceController.getDeviceInfo().getBatteryPercent());
        }else
            updateBattery(0);
    }

    @Override
    protected void onTodayDataLoaded(TodayDataBean todayData) {
        // Ignores null and any data whose device type is not 5.
        if (todayData==null ||todayData.getDeviceType() != 5)
            return;
        // Ends the pull-to-refresh spinner started by the listener set in initViews.
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
        cachedTodayData = todayData;
        updateTodayData(todayData);
    }

    @Override
    public void resetBattery() {
        batteryView.setVisibility(View.INVISIBLE);
    }

    private void showSpringDialog() {
        // The dialog appears only while this fragment class is reported in the foreground and
        // Validator.isEmpty finds no saved spring factor. Once a choice is saved, later syncs skip
        // it.
        if (!ActivityUtil.isForeground(getContext(), SpeedBallFragment.class.getName()))
            return;
        String[] string = getResources().getStringArray(R.array.spring_array);
        if (!Validator.isEmpty(SpringPrefs.getSpringFactor()))
            return;
        new MaterialDialog.Builder(getActivity())
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // Saves the label text of the picked row, not its index.
                        SpringPrefs.setSpringFactor(charSequence.toString());
                        return false;
                    }
                })
                .title(R.string.select_spring)
                .items(string)
                .cancelable(false)
                .build()
                .show();
    }

    private void updateBattery(final int val) {
        // Replaces the field with the current session, so after this call deviceController follows
        // the session rather than the one built in onDeviceBound. With no session nothing on
        // screen changes.
        deviceController = DeviceSession.getCurrentSession();
        if (deviceController == null)
            return;
        if (deviceController.isDeviceConnected()) {
            // The value is stored on the device info before the range check, so 0 is recorded even
            // though it is not drawn.
            deviceController.getDeviceInfo().setBatteryPercent(val);
            // Only 1 to 102 reach the view. For example, 85 sets progress 85 and shows the icon,
            // while 0 or 150 leave the icon as it was.
            if (val <= 0 || val > 102)
                return;
            batteryView.setProgress(val);
            batteryView.setVisibility(View.VISIBLE);
        } else {
            if (batteryView != null) {
                // isShown is false when this view or any ancestor is not visible, and then the
                // visibility is left alone.
                if (batteryView.isShown()) {
                    batteryView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void registerReceivers() {
        // An action missing from this filter never reaches onReceive, so the list must match the
        // receiver's branches.
        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth_device_name_changed");
        filter.addAction("bluetooth_state_changed");
        filter.addAction("bluetooth_battery_changed");
        filter.addAction("bluetooth_gsensor_data");
        filter.addAction("bluetooth_history_sync");
        filter.addAction("bluetooth_internet_data");
        filter.addAction("bluetooth_firmware_loss");
        // From API 33, a receiver registered at run time must state whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    private void updateTodayData(TodayDataBean data) {
        if(!isAdded())
            return;
        if (data != null) {
            countView.setText(data.getTodayBeatTimes()+"");
            DevicePresenter presenter = new DevicePresenter(getContext());
            // The target is looked up by the bound device's type on each update, so a changed
            // target shows on the next call.
            TargetEntity target = presenter.getTarget(device.getDevice_Type());
            if (target != null) {
                // A target of 0 is skipped, which avoids dividing by zero; goalView then keeps its
                // previous text.
                if (target.getDevice_CountTarget() != 0) {
                    // Integer division truncates. 450 of 1000 gives 45000 / 1000 = 45, shown as
                    // "45%". 999 gives 99, and 1500 gives 150, since nothing caps the value at
                    // 100.
                    int goal = (data.getTodayBeatTimes() * 100) / target.getDevice_CountTarget();
                    String stageWrapperSpan = goal + "%";
                    goalView.setText(stageWrapperSpan);
                }
            }
        }
   }

    private void showSyncCompleted() {
        if(isAdded())
            ToastUtil.showToast(R.string.sync_completed);
    }

    private void initListeners() {
        // The cast requires the parent fragment to be a SportsFragment.
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SportsFragment)getParentFragment()).connectCurrentDevice();
            }
        });
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tags the history screen with the same localized string that getTitle returns.
                startActivity(new Intent(getContext(), BigHistoryActivity.class).putExtra("tag",getContext().getString(R.string.string_speed_ball)));
            }
        });

    }

    @Override
    protected void startPlaying() {
        // refreshDevice runs before the attached check, so the controller is rebuilt even if the
        // fragment has just detached.
        refreshDevice();
        if(!isAdded())
            return;
        // Uses the signed-in user's stored record of type 5 rather than the device field.
        MyDeviceEntity myDevice = MyDeviceDao.getDeviceByType(AuthSession.getUsername(),5);
        Intent intent = new Intent(SportApplication.getInstance(), DevicePlayingActivity.class);
        intent.putExtra("device",myDevice);
        startActivity(intent);
    }

    private void refreshDevice() {
        if (DeviceSession.getCurrentSession() != null) {
            // An existing session is torn down when the current device is not type 5, or when its
            // early flag differs from the bound record's isGeneration; disconnect runs before
            // dispose. A new controller is always created afterward, even when the session was
            // kept.
            if(getCurrentDevice().getDeviceType() != 5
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
        // Undoes registerReceivers. unregisterReceiver throws for a receiver that is not
        // registered, so this must stay matched with onCreateView.
        if (receiver != null && getActivity() != null)
            getActivity().unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the "setTarget" EventBus tag and recomputes the goal text against the new target,
     * preferring live controller data over the cached copy.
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
