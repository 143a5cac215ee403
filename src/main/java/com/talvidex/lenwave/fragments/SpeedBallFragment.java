/*
 * Shows the speed-ball device screen. It fills text fields, an animated count and a goal progress
 * bar from the last stored inning and today's stored totals, then keeps them current from
 * broadcasts about the device. initViews sets the order: it creates deviceConnector, registers the
 * receiver, binds views and listeners, loads stored data, refreshes state and requests a
 * connection. The receiver sends each broadcast action to the show methods, which read the
 * connector's today data, current inning and device data. The receiver stays registered until
 * onDestroy, which disposes the connector only when it is not started.
 */
package com.talvidex.lenwave.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BigHistoryActivity;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.DateFormatter;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.core.util.SoundPrefs;
import com.talvidex.lenwave.core.util.SpringPrefs;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.bean.GsensorSpeedBallActionBean;
import com.talvidex.lenwave.device.bean.SpeedBallDataBean;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.NumberAnimationTextView;
import com.talvidex.lenwave.views.TaskProgressView;
import com.talvidex.lenwave.views.ToastUtil;

import java.text.DecimalFormat;
import java.util.Date;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 功能：速度球设备页
 */
public class SpeedBallFragment extends DeviceFragment {

    public static final String TAG = "SpeedBallFragment";

    private TextView curPowerText;             //当前力量值
    private TextView critCountText;            //重击次数
    private TextView avePowerText;             //平均力量值
    private TextView aveFrequencyText;         //平均频次
    private TextView maxPowerText;             //最大力量值
    private TextView maxFrequencyText;         //最大频次
    private TextView durationText;             //运动时长
    private TextView calorieText;              //消耗卡路里
    private TextView dateText;                 //日期
    private TextView weekText;                 //周
    private TextView goalCountText;            //目标值
    /**
     * Holds the inning count. showInningCount either animates it or sets it directly, and clicking
     * it opens the history screen.
     */
    private NumberAnimationTextView curValText;
    private TaskProgressView progressBar;      //进度条

    private DateFormatter dateFormatter = new DateFormatter();
    /**
     * Set to true before each connection request made in this class, including the one from the
     * confirm dialog.
     */
    private boolean connectRequested;
    private ImageView soundBtn;
    /**
     * Mirrors the sound preference stored per device type; initSoundData loads it and toggleSound
     * flips and saves it.
     */
    private boolean soundOn = false;
    /**
     * Created in loadTodayData with a cancel listener that disconnects the device.
     */
    private ProgressDialog progressDialog;

    /**
     * 设备数据传输
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each action is tested in its own if rather than else-if, so every intent is compared
            // against all seven actions, but only the matching branch runs.
            if (intent.getAction().equals("bluetooth_battery_changed")) {//更新电池状态
                // A missing extra defaults to 0, which updateBattery may store but never shows,
                // because only values from 1 to 102 are shown.
                updateBattery(intent.getIntExtra("value", 0));
            }

            if (intent.getAction().equals("bluetooth_internet_data")) {//更新服务器接口数据
                // Reloads the goal first, so the progress set next is measured against the current
                // target maximum.
                setTargets(null);
                showTodayProgress(deviceConnector.getTodayData());
            }

            if (intent.getAction().equals("bluetooth_device_name_changed")) {//设备名称变动+更新标题
                String name = intent.getStringExtra("device_name");
                saveDeviceName(name, name);
                refreshTitle();
            }

            if (intent.getAction().equals("bluetooth_firmware_loss")) {//设备固件更新
                // The upgrade dialog is skipped while the connection manager reports it is paused.
                if (!BleConnectionManager.getInstance().isPaused()) {
                    showFirmwareUpgradeDialog();
                }
            }

            if (intent.getAction().equals("bluetooth_gsensor_data")) {//设备球数据传输
                showTodayProgress(deviceConnector.getTodayData());
                // Assumes the connector's device data is a SpeedBallDataBean; any other type would
                // fail this cast.
                showInningData(deviceConnector.getCurrentInning(), (SpeedBallDataBean) deviceConnector.getDeviceData());
                // Passes false so that repeated data packets set the count directly instead of
                // restarting the count animation.
                showInningCount(deviceConnector.getCurrentInning(), false);
            }

            if (intent.getAction().equals("bluetooth_history_sync")) {//同步历史数据
                // An intent without a state extra reads 0, which matches none of the branches
                // below, so it changes nothing.
                int state = intent.getIntExtra("state", 0);

                if (state == 1) {
                    getTitleBar().stopLoading();
                    getTitleBar().setTintColor(R.color.white);
                }

                // The order matters here: showGsensorData writes the raw action values, then
                // showInningData and showInningCount overwrite the power fields, duration, date
                // and count. Only weekText keeps the time taken from the action.
                if (state == 3) {
                    showGsensorData((GsensorSpeedBallActionBean) deviceConnector.getCurrentAction());
                    showInningData(deviceConnector.getCurrentInning(), (SpeedBallDataBean) deviceConnector.getDeviceData());
                    showInningCount(deviceConnector.getCurrentInning(), false);
                    showTodayProgress(deviceConnector.getTodayData());
                }

                // States 2 and 4 end the same way: stop the loading indicator, save the device
                // record, refresh progress, possibly ask for a spring setting, then show the sync
                // toast.
                if (state == 2 || state == 4) {
                    getTitleBar().stopLoading();
                    getTitleBar().setTintColor(R.color.white);

                    // When device is null, only the saving step is skipped; progress, the spring
                    // picker and the toast still run.
                    if (device != null) {
                        device.setDevice_LastSyncTime(new Date());
                        // Firmware and software versions are copied from getDeviceInfo() into
                        // the stored device record before the upsert.
                        device.setDevice_FirmwareVersion(deviceConnector.getDeviceInfo().getFirmwareVersion());
                        device.setDevice_SoftVersion(deviceConnector.getDeviceInfo().getSoftVersion());
                        device.setDevice_SoftSubVersion(deviceConnector.getDeviceInfo().getSoftSubVersion());
                        MyDeviceDao.upsertDevice(device);
                    }

                    showTodayProgress(deviceConnector.getTodayData());
                    // Opens the picker only while no spring factor is stored, so once one is
                    // chosen later syncs do not ask again.
                    showSpringPicker();
                    onSyncCompleted();
                }
            }

            if (intent.getAction().equals("bluetooth_state_changed")) {//蓝牙状态变动
                int state = intent.getIntExtra("state", 0);

                if (state == 8) {
                    getTitleBar().startLoading();
                }

                if (state == 10) {
                    // Clearing the battery here hides the indicator if the connector is no longer
                    // connected; if it is still connected, it stores 0 and shows nothing.
                    updateBattery(0);
                    updateConnectionState();
                }

                if (state == -1) {
                    onConnectionFailed();
                }

                if (state == 3) {
                    // Posts an empty Intent under the "update_device" tag so that subscribers to
                    // that tag can refresh their device data.
                    EventBus.getDefault().post(new Intent(), "update_device");
                    updateConnectionState();
                    getTitleBar().stopLoading();
                    updateBattery(0);
                }
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_speedball;
    }

    @Override
    protected void initViews(View view) {
        // Parent setup runs first, so anything it prepares is ready before this fragment's own
        // setup.
        super.initViews(view);
        //设备连接
        deviceConnector = DeviceSession.createDevice(getDeviceInfo());
        registerReceivers();
        bindViews(view);
        initTitleBar(view);
        bindListeners();
        loadTodayData();
        refreshState();
        // The connection request comes last, so views, listeners and stored data are already in
        // place when the first device broadcasts arrive.
        checkAutoConnect();
    }

    @Override
    protected void refreshData() {
        // Reloads the goal, title and connection state each time the page refreshes, before the
        // battery and animation updates.
        setTargets(null);
        refreshTitle();
        updateConnectionState();

        // When isDeviceConnected() is false, updateBattery hides the battery indicator, so the 0
        // passed here is never stored.
        if (deviceConnector.isDeviceConnected()) {
            updateBattery(deviceConnector.getDeviceInfo().getBatteryPercent());
        } else {
            updateBattery(0);
        }

        toggleAnimation();
        // Parent refresh runs after this class's views are updated.
        super.refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in registerReceivers; without it the receiver would outlive the
        // fragment and still touch its views.
        getActivity().unregisterReceiver(bluetoothReceiver);

        // A started connector is left running, so an active session carries on after the fragment
        // is destroyed.
        if (!deviceConnector.isStarted()) {
            deviceConnector.dispose();
        }
    }

    /**
     * 绑定组件
     */
    private void bindViews(View v) {
        curPowerText = (TextView) v.findViewById(R.id.cur_power);
        critCountText = (TextView) v.findViewById(R.id.crit_count);
        avePowerText = (TextView) v.findViewById(R.id.ave_power);
        aveFrequencyText = (TextView) v.findViewById(R.id.ave_frequency);
        maxPowerText = (TextView) v.findViewById(R.id.max_power);
        maxFrequencyText = (TextView) v.findViewById(R.id.max_frequency);
        soundBtn = (ImageView) v.findViewById(R.id.sound_btn);
        curValText = (NumberAnimationTextView) v.findViewById(R.id.curVal);//数字动画控件
        durationText = (TextView) v.findViewById(R.id.tv_duration);
        calorieText = (TextView) v.findViewById(R.id.tv_calorie);
        dateText = (TextView) v.findViewById(R.id.tv_date);
        weekText = (TextView) v.findViewById(R.id.tv_week);
        goalCountText = (TextView) v.findViewById(R.id.tv_goal_count);
        progressBar = (TaskProgressView) v.findViewById(R.id.progressBar);
    }

    private void registerReceivers() {
        // Lists the actions handled in onReceive; a new branch there also needs its action added
        // here, or it never fires.
        IntentFilter f = new IntentFilter();
        f.addAction("bluetooth_device_name_changed");
        f.addAction("bluetooth_state_changed");
        f.addAction("bluetooth_battery_changed");
        f.addAction("bluetooth_gsensor_data");
        f.addAction("bluetooth_history_sync");
        f.addAction("bluetooth_internet_data");
        f.addAction("bluetooth_firmware_loss");
        getActivity().registerReceiver(bluetoothReceiver, f);
    }

    /**
     * 读取数据库里的数据
     */
    private void loadTodayData() {
        // Built but not shown here; if the user cancels it, the device is disconnected.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                disconnectDevice();
            }
        });

        // Today's latest record is looked up by the signed-in username, device type and level.
        TodayDataBean today = TodayDataRepository.findLatest(AuthSession.getUsername(), deviceConnector.getDeviceInfo().getDeviceType(),
                deviceConnector.getDeviceInfo().getLevel());//今日数据

        showTodayProgress(today);

        if (today != null) {
            // The last inning is searched on the date stored in today's record, so after a day
            // change the page still shows the last stored day.
            InningEntity lastInning = InningDao.findLastInningByDate(today.getTodayDate(), AuthSession.getUsername(), deviceConnector.getDeviceInfo().getDeviceType(),  deviceConnector.getDeviceInfo().getLevel());//最后一局
            if (lastInning != null) {
                // Loads the inning's stored data by its guid and device type, cast to the
                // speed-ball type.
                SpeedBallDataBean dataBean = (SpeedBallDataBean) DeviceDataStorage.loadDeviceData(lastInning.Inning_Guid, lastInning.getInning_DeviceType());
                showInningData(lastInning, dataBean);
                showInningCount(lastInning, true);
            }
        }

        // When the connector is already started, its live data replaces the stored values just
        // shown.
        if (deviceConnector.isStarted()) {
            showTodayProgress(deviceConnector.getTodayData());//设备接收数据
            showInningData(deviceConnector.getCurrentInning(), (SpeedBallDataBean) deviceConnector.getDeviceData());
            showInningCount(deviceConnector.getCurrentInning(), true);
        }
        // Reads the sound preference by device.getDevice_Type(), so the parent's device must be
        // set by this point.
        initSoundData(null);
    }

    private void bindListeners() {
        soundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSound();
                boolean soundState = soundOn;
            }
        });

        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        curValText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today's data is saved only when it exists and has at least one round, before the
                // history screen opens.
                if(deviceConnector.getTodayData() != null && deviceConnector.getTodayData().getRound() > 0) {
                    TodayDataRepository.saveIfActive(deviceConnector.getTodayData());
                }

                // The tag extra carries the localized speed-ball name for the history screen.
                startActivity(new Intent(getActivity(), BigHistoryActivity.class)
                        .putExtra("tag", getContext().getString(R.string.string_speed_ball)));
            }
        });
    }

    /**
     * 初始化标题栏
     */
    protected void initTitleBar(View view) {
        bindTitleBar(view.findViewById(R.id.bar));
        getTitleBar().setTitle(R.string.string_speed_ball);
        getTitleBar().setRightIcon(R.mipmap.ico_more);
        getTitleBar().setBackgroundColor(R.color.transparent);
    }

    private void connectDevice() {
        deviceConnector.connectDevice();
    }

    public void disconnectDevice() {
        deviceConnector.disconnectDevice();
    }

    /**
     * 连接设备
     */
    private void checkAutoConnect() {
        // The "from" argument is read with getSerializable. A connection is requested only while
        // the connector is not started, and connectRequested is set first.
        String from = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = (String) bundle.getSerializable("from");
        }
        if (!Validator.isEmpty(from) && from.equals("deviceManager")) {
            if (!deviceConnector.isStarted()) {
                connectRequested = true;
                connectDevice();
            }
        } else {
            if (!deviceConnector.isStarted()) {
                connectRequested = true;
                connectDevice();
            }
        }
    }

    /**
     * When fromRefresh is true (as from refreshData3), the dialog appears even while the connector
     * is started; otherwise a started connector returns early.
     */
    private void showConnectDialog(boolean fromRefresh) {

        if (!fromRefresh && deviceConnector.isStarted()) {
            return;
        }

        // While the watchdog is active, only a toast appears and no dialog opens.
        if (!BleConnectionManager.getInstance().isWatchdogActive()) {
            // A device state other than 9 or 8 offers a connect dialog; state 9 or 8 offers a
            // disconnect dialog instead.
            if (getDeviceInfo().getState() != 9 && getDeviceInfo().getState() != 8) {
                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                connectRequested = true;
                                // Disconnecting before connecting makes the new connection start
                                // from a disconnected connector.
                                disconnectDevice();
                                connectDevice();
                                materialDialog.dismiss();
                            }
                        })
                        .build();

                // The device name is formatted into the localized confirm text.
                dialog.setContent(String.format(getString(R.string.connect_bluetooth_confirm), getDeviceName()));
                dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
                dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
                dialog.show();
            } else {
                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                disconnectDevice();
                                materialDialog.dismiss();
                            }
                        })
                        .build();

                dialog.setContent(getString(R.string.disconnect_bluetooth_confirm));
                dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
                dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
                dialog.show();
            }
        } else {
            ToastUtil.showToast(R.string.sync_process_prompt);
        }
    }

    /**
     * Writes the raw action values with unit suffixes. The date field gets year-month-day, and
     * weekText gets hour-min-sec, both joined by hyphens. A null action leaves all fields
     * unchanged.
     */
    private void showGsensorData(GsensorSpeedBallActionBean deviceInfo) {
        if (deviceInfo != null) {

            curPowerText.setText(deviceInfo.now_str_value + "N");
            critCountText.setText(deviceInfo.critical_hit_fre + getResources().getString(R.string.times));
            avePowerText.setText(deviceInfo.average_str_value + "N");
            aveFrequencyText.setText(deviceInfo.average_fre + getResources().getString(R.string.unit_frequency));
            maxPowerText.setText(deviceInfo.max_str_value + "N");
            maxFrequencyText.setText(deviceInfo.max_fre + getResources().getString(R.string.unit_frequency));
            curValText.setText("" + deviceInfo.counts);
            durationText.setText(deviceInfo.duration + "s");
            dateText.setText(deviceInfo.year + "-" + deviceInfo.month + "-" + deviceInfo.day);
            weekText.setText(deviceInfo.hour + "-" + deviceInfo.min + "-" + deviceInfo.sec);
        }
    }

    /**
     * Shows the completion toast after the connector's sync stats call.
     */
    private void onSyncCompleted() {
        deviceConnector.getSyncStats();
        ToastUtil.showToast(R.string.sync_completed);
    }

    @Override
    public void refreshData3() {
        showConnectDialog(true);
    }

    /**
     * The event argument is ignored, so direct calls pass null. When no target is found, the goal
     * text and progress maximum keep their earlier values. For example, a target of 500 shows
     * "500", and 250 beats fill half the bar.
     */
    @Subscriber(tag = "setTarget")
    public void setTargets(Object event) {
        DeviceInfo d = getDeviceInfo();
        DevicePresenter dp = new DevicePresenter(getContext());
        TargetEntity te = dp.getTarget(d.getDeviceType());
        if (te != null) {
            goalCountText.setText("" + te.getDevice_CountTarget());
            progressBar.setMax(te.getDevice_CountTarget());
        }
    }

    private void refreshState() {
        updateConnectionState();
        refreshTitle();

        if (deviceConnector.getDeviceInfo().getState() == 8) {
            getTitleBar().startLoading();
        }
    }

    /**
     * cancelAnimation runs first in every branch so that a running animation cannot overwrite the
     * new value. With animation, the count rises from 0 to the inning count over 1000 ms. A null
     * inning shows "0".
     */
    private void showInningCount(InningEntity inning, boolean withAnimation) {
        if (inning != null) {
            if (withAnimation) {
                curValText.cancelAnimation();
                curValText.setDuration(1000L).animateNumber(0, inning.getInning_Count());
            } else {
                curValText.cancelAnimation();
                curValText.setText("" + inning.Inning_Count);
            }
        } else {
            curValText.cancelAnimation();
            curValText.setText("0");
        }
    }

    /**
     * Keeps one decimal place for calories, so 3 shows as "3.0" and 12.36 as "12.4".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * The inning and its data bean are handled separately. An inning without stored data shows its
     * duration, date and calories with zero power fields, and a null inning shows zero duration,
     * the current date and "0" calories.
     */
    private void showInningData(InningEntity inning, SpeedBallDataBean dataBean) {
        if (inning != null) {
            durationText.setText(DateUtils.formatMinutesSeconds(inning.Inning_Duration));
            dateText.setText(inning.getInning_Date());
            calorieText.setText(decimalFormat.format(inning.getInning_Calorie()));
        } else {
            durationText.setText(DateUtils.formatMinutesSeconds(0));
            dateText.setText(new DateFormatter().getCurrentDate());
            calorieText.setText("0");
        }

        if (dataBean != null) {//设备本地数据
            curPowerText.setText("" + dataBean.Inning_Power);
            critCountText.setText("" + dataBean.Inning_CritCount);
            avePowerText.setText("" + dataBean.Inning_AvePower);
            aveFrequencyText.setText("" + dataBean.Inning_AveFrequency);
            maxPowerText.setText("" + dataBean.Inning_MaxPower);
            maxFrequencyText.setText("" + dataBean.Inning_MaxFrequency);
        } else {
            curPowerText.setText("0");
            critCountText.setText("0");
            avePowerText.setText("0");
            aveFrequencyText.setText("0");
            maxPowerText.setText("0");
            maxFrequencyText.setText("0");
        }
    }

    /**
     * 更新电池电量
     */
    private void updateBattery(int battery) {
        // The value is stored only while connected and shown only from 1 to 102. For example, 0 is
        // stored but leaves the indicator as it was, and 103 is stored but not shown. When
        // disconnected, the indicator is hidden and nothing is stored.
        if (deviceConnector.isDeviceConnected()) {
            deviceConnector.getDeviceInfo().setBatteryPercent(battery);
            if (battery > 0 && battery <= 102) {
                getTitleBar().showBattery(battery);
            }
        } else {
            getTitleBar().hideBattery();
        }
    }

    @Override
    public void onRightButtonClick() {
        // The value read from the right button view goes through updateBattery, so the same
        // connection and range rules apply.
        updateBattery(getTitleBar().getViewValue(R.id.right_button));
    }

    private void showTodayProgress(TodayDataBean today) {
        if (today != null) {
            // A null record leaves the bar unchanged; progress is today's beat count against the
            // maximum set in setTargets.
            progressBar.setProgress(today.getTodayBeatTimes());
        }
    }

    private void toggleSound() {
        // Flips the flag, updates the icon to match and saves it under the device type, so
        // initSoundData later restores the same state.
        soundOn = !soundOn;
        soundBtn.setImageResource(soundOn ? R.mipmap.icon_sound_open : R.mipmap.icon_sound_closed);
        SoundPrefs.setSoundOpened(device.getDevice_Type(), soundOn);
    }

    @Subscriber(tag = "turn_sound")
    public void initSoundData(Object event) {
        // Also runs on the "turn_sound" event, so a change made elsewhere reloads the flag and
        // icon here.
        soundOn = SoundPrefs.isSoundOpened(device.getDevice_Type());
        soundBtn.setImageResource(soundOn ? R.mipmap.icon_sound_open : R.mipmap.icon_sound_closed);
    }

    private void showSpringPicker() {
        String[] spring = getResources().getStringArray(R.array.spring_array);
        // The list opens with no item preselected (-1) and cannot be cancelled, and it only
        // appears while the stored spring factor is empty.
        if (Validator.isEmpty(SpringPrefs.getSpringFactor())) {
            new MaterialDialog.Builder(getActivity())
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // The chosen item's text is stored as the spring factor, which stops
                            // the picker from opening after later syncs.
                            SpringPrefs.setSpringFactor(text.toString());
                            return false;
                        }
                    })
                    .title(R.string.select_spring)
                    .items(spring).cancelable(false)
                    .build()
                    .show();
        }
    }
}
