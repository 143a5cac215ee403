/*
 * Settings screen for one bound device: it reads a MyDeviceEntity from the launching intent, pairs
 * it with the current DeviceSession, and fills rows for name, connection, battery, target, sound,
 * spring, crit coefficient and firmware. onCreate builds the views and click listeners, fills the
 * rows in loadData, and only then registers the receiver; onDestroy unregisters it and the
 * EventBus. Live updates arrive two ways: Bluetooth actions through deviceReceiver, and EventBus
 * tags such as setTarget, turn_sound and set_crit_coefficient. Most device commands first require
 * a MAC match between the entity and the session's deviceInfo, and then the session's own
 * connected flag. Unbinding stops the session, deletes the local record, asks the server to unbind
 * and closes the screen.
 */
package com.talvidex.lenwave.activities;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.calorie.CalorieCalculator;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.util.RopePrefs;
import com.talvidex.lenwave.core.util.SoundPrefs;
import com.talvidex.lenwave.core.util.SpringPrefs;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.FirmwareEntity;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.presenter.BindDevicePresenter;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.presenter.FirmwarePresenter;
import com.talvidex.lenwave.services.SportService;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.FirmwareCallback;
import com.talvidex.lenwave.views.callback.MyDeviceCallback;
import com.talvidex.lenwave.views.popup2.BroadcastPopup;
import com.talvidex.lenwave.views.popup2.CritCoefficientPopup;
import com.talvidex.lenwave.views.popup2.TargetPopup;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.List;

public class DeviceSettingsActivity extends ServiceActivity {
    private RelativeLayout resetLayout;
    private RelativeLayout renameLayout;
    private RelativeLayout targetLayout;
    private RelativeLayout connectionLayout;
    private RelativeLayout upgradeLayout;
    private RelativeLayout batteryLayout;
    private RelativeLayout rebootLayout;
    private RelativeLayout springLayout;
    private RelativeLayout shutdownLayout;
    private RelativeLayout broadcastSettingsLayout;
    private RelativeLayout critCoefficientLayout;

    private TextView resetValueText;
    private TextView targetValueText;
    private TextView renameValueText;
    private TextView deviceStateText;
    private TextView upgradeValueText;
    private TextView batteryValueText;
    private TextView springValueText;
    private TextView soundValueText;
    private TextView critValueText;
    private LinearLayout speedBallSettings;

    private Button unbindButton;
    private TextView newVersionText;


    /**
     * The bound device this screen edits, taken from the "device" intent extra in loadData;
     * renames change it in place and save it through MyDeviceDao.
     */
    private MyDeviceEntity device;
    /**
     * Snapshot of the session's device info, used by isDeviceConnected for the MAC comparison; it
     * is re-read together with deviceController so the two stay in step.
     */
    private DeviceInfo deviceInfo;
    /**
     * The current DeviceSession, which is re-read in loadData, onResume and on each state-change
     * broadcast; it may be null when no session exists.
     */
    private DeviceSession deviceController;
    /**
     * The three popups are created on first use and shown once; later clicks call refresh on the
     * existing instance instead of showing a new one.
     */
    private TargetPopup targetPopup;
    private CritCoefficientPopup critPopup;
    private BroadcastPopup broadcastPopup;

    /**
     * Stays null until onServiceBound runs; releaseDevice checks for null before using it.
     */
    private BluetoothScanner deviceManager;
    /**
     * Built only for a device of type 5 whose session info also reports type 5;
     * refreshCritCoefficient does nothing while it is null.
     */
    private CalorieCalculator forceCalculator;

    /**
     * Handles the six actions that registerActions subscribes to; each branch re-reads only what
     * that action changes and then redraws the matching row.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // Each action is tested in its own if rather than an else-chain, but an intent carries
            // a single action, so at most one branch runs.
            if (intent.getAction().equals("bluetooth_battery_changed")) {
                refreshBattery();
            }

            if (intent.getAction().equals("bluetooth_device_name_changed")) {
                // The broadcast name is passed as both name and remark, so the remark that
                // getDeviceName prefers becomes the device's new name too.
                String device_name = intent.getStringExtra("device_name");
                updateDeviceName(device_name, device_name);
                refreshName();
            }

            if (intent.getAction().equals("bluetooth_firmware_loss")) {
            }
            // The session and deviceInfo are refreshed for every state value, but the connection
            // row is redrawn only for states 10 and 3.
            if (intent.getAction().equals("bluetooth_state_changed")) {
                int stateValue = intent.getIntExtra("state", 0);
                deviceController = DeviceSession.getCurrentSession();
                deviceInfo = deviceController != null ? deviceController.getDeviceInfo() : null;
                if (stateValue == 10) {
                    refreshConnectionState();
                }
                if (stateValue == 3) {
                    refreshConnectionState();
                }
            }
            if (intent.getAction().equals("bluetooth_speed_ball_crit")) {
                // Falls back to 25 when the extra is missing; the value is saved to RopePrefs
                // before the redraw because refreshCritCoefficient reads it from there.
                int critCoefficient = intent.getIntExtra("critCoefficient", 25);
                RopePrefs.setCritCoefficient(critCoefficient);
                refreshCritCoefficient();
            }
            if (intent.getAction().equals("bluetooth_history_sync")) {
                int state = intent.getIntExtra("state", 0);
                // Only states 2 and 4 trigger the version text update and the server firmware
                // check.
                if (state == 2 || state == 4) {
                    refreshFirmwareVersion();
                    checkFirmware();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_device_settings);
        // initViews must run before loadData, because loadData writes into the text views.
        // registerActions runs last, so no broadcast is handled before the rows are filled.
        initViews();
        setupToolbar();
        initListeners();
        loadData();
        registerActions();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // If the extra is missing, the method returns early and every row keeps its layout
        // default.
        device = (MyDeviceEntity) getIntent().getSerializableExtra("device");
        deviceController = DeviceSession.getCurrentSession();
        if (device == null) {
            return;
        }

        if (deviceController != null) {
            // deviceInfo is first read here; onResume and state-change broadcasts re-read it
            // along with deviceController.
            deviceInfo = deviceController.getDeviceInfo();
        }
        // Both the stored entity and the live session info must be type 5; if the session or its
        // info is missing, no calculator is built and the crit row stays blank.
        if (device.getDevice_Type() == 5 && deviceInfo != null && deviceInfo.getDeviceType() == 5) {
            forceCalculator = new CalorieCalculator.Builder().setDeviceInfo(deviceInfo).build();
            boolean isActivated = deviceController.isDeviceConnected();
            // Data is fetched only when the session reports isDeviceConnected true.
            if (isActivated) {
                // Data is requested only while connected; refreshCritCoefficient still runs to
                // show the stored value.
                deviceController.fetchData();
            }
            refreshCritCoefficient();
        }
        renameValueText.setText(getDeviceName());
        refreshConnectionState();
        refreshBattery();
        // The EventBus subscriber methods are called directly here with null, because their
        // argument is ignored and they only redraw from stored state.
        setTarget(null);
        setSoundValue(null);
        // Also decides whether the speedBallSettings group is visible at all.
        refreshSpringFactor();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // findView results are cast to the widget types the layout is expected to declare; a
        // mismatched id type would throw ClassCastException here.
        resetLayout = (RelativeLayout) findView(R.id.action_reset);
        renameLayout = (RelativeLayout) findView(R.id.action_rename);
        targetLayout = (RelativeLayout) findView(R.id.action_target);
        upgradeLayout = (RelativeLayout) findView(R.id.action_upgrade);
        connectionLayout = (RelativeLayout) findView(R.id.action_connection);
        batteryLayout = (RelativeLayout) findView(R.id.action_battery);
        springLayout = (RelativeLayout) findView(R.id.action_spring);
        rebootLayout = (RelativeLayout) findView(R.id.action_reboot);
        shutdownLayout = (RelativeLayout) findView(R.id.action_shutdown);
        broadcastSettingsLayout = (RelativeLayout) findView(R.id.action_broadcast_settings);

        resetValueText = (TextView) findView(R.id.tv_reset_value);
        renameValueText = (TextView) findView(R.id.tv_rename_value);
        targetValueText = (TextView) findView(R.id.tv_target_value);
        upgradeValueText = (TextView) findView(R.id.tv_upgrade_value);
        deviceStateText = (TextView) findView(R.id.tv_device_state_value);
        batteryValueText = (TextView) findView(R.id.tv_battery_value);
        springValueText = (TextView) findView(R.id.tv_spring_factor_value);
        soundValueText = (TextView) findView(R.id.tv_sound_value);

        speedBallSettings = (LinearLayout) findView(R.id.speed_ball_settings);
        critCoefficientLayout = (RelativeLayout) findView(R.id.action_crit_coefficient);
        critValueText = (TextView) findView(R.id.tv_crit_coefficient_value);
        unbindButton = (Button) findView(R.id.bt_unbind);
        newVersionText = (TextView) findView(R.id.tv_new_version);

    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getTitleBar().setTitleText(R.string.settings);
    }

    private void initListeners() {
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device actions require both a matching MAC and isDeviceConnected; the target,
                // broadcast and unbind rows skip this check.
                boolean ret = isDeviceConnected() && deviceController.isDeviceConnected();
                if (!ret) showNotConnected();
                else showResetDialog();
            }
        });

        renameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ret = isDeviceConnected() && deviceController.isDeviceConnected();
                if (!ret) showNotConnected();
                else showRenameDialog();
            }
        });

        targetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target row opens its picker without any connection check.
                showTargetPicker();
            }
        });
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ret = isDeviceConnected() && deviceController.isDeviceConnected();
                if (ret) {
                    // The firmware flow is delegated to FirmwareUpgradeActivity; onResume re-reads
                    // the version and re-checks the server when this screen returns.
                    Intent intent = new Intent(DeviceSettingsActivity.this, FirmwareUpgradeActivity.class);
                    startActivity(intent);
                } else {
                    showNotConnected();
                }

            }
        });

        springLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ret = isDeviceConnected() && deviceController.isDeviceConnected();
                if (!ret) showNotConnected();
                else showSpringDialog();
            }
        });

        rebootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ret = isDeviceConnected() && deviceController.isDeviceConnected();
                if (!ret) showNotConnected();
                else showRebootDialog();
            }
        });

        shutdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ret = isDeviceConnected() && deviceController.isDeviceConnected();
                if (!ret) showNotConnected();
                else showShutdownDialog();
            }
        });

        broadcastSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets the device entity so it can work per device type; after the first
                // show, a click only refreshes it.
                if (broadcastPopup == null) {
                    broadcastPopup = new BroadcastPopup(DeviceSettingsActivity.this, device);
                    broadcastPopup.show(Gravity.BOTTOM, 0, 0);
                } else {
                    broadcastPopup.refresh();
                }
            }
        });

        critCoefficientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ret = isDeviceConnected() && deviceController.isDeviceConnected();
                if (ret) {
                    // Reached only after both connection checks pass; on the first click it
                    // creates and shows the popup.
                    if (critPopup == null) {
                        critPopup = new CritCoefficientPopup(DeviceSettingsActivity.this);
                        critPopup.show(Gravity.BOTTOM, 0, 0);
                    } else {
                        critPopup.refresh();
                    }
                } else showNotConnected();
            }
        });
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUnbindDialog();
            }
        });

    }

    /**
     * A non-empty remark wins over the device name. An empty string comes back when both are empty
     * or when no device is loaded.
     */
    protected String getDeviceName() {
        String name = "";
        if (device != null) {
            if (!Validator.isEmpty(device.Device_Remark)) {
                name = device.getDevice_Remark();
            } else if (!Validator.isEmpty(device.Device_Name)) {
                name = device.getDevice_Name();
            }
        }
        return name;
    }

    private String getTargetText() {
        DevicePresenter presenter = new DevicePresenter(this);
        // Looks up the stored target for this device type and appends its count to the goal label.
        TargetEntity targetEntity = presenter.getTarget(device.getDevice_Type());
        return getString(R.string.string_goal_beatTimes) + targetEntity.getDevice_CountTarget(); // 目标
    }

    private void showRenameDialog() {

        // Input is capped at 16 characters and prefilled with the current display name.
        new MaterialDialog.Builder(this)
                .title(R.string.device_note).inputMaxLength(16)
                .input(getString(R.string.modify_name_hint), getDeviceName(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The blank test uses the trimmed text, but the untrimmed input is what
                        // gets saved or sent.
                        if (!Validator.isEmpty(input.toString().trim())) {
                            if (device == null) return;
                                // For generation devices, only the remark is updated locally and
                                // the stored name is kept. For others, the new name goes to the
                                // device, and the row changes only if a
                                // bluetooth_device_name_changed broadcast later arrives.
                                if (device.isGeneration()) {
                                    updateDeviceName(device.getDevice_Name(), input.toString());
                                    refreshName();
                                } else {
                                    // If the session is missing or isDeviceConnected is false, the
                                    // entered name is dropped without a message.
                                    if (deviceController != null && deviceController.isDeviceConnected()) {
                                        deviceController.setDeviceName(input.toString());
                                    }
                                }
                        } else {
                            ToastUtil.showToast(R.string.device_note_required);
                        }
                    }
                }).show();
    }

    /**
     * Updates the entity, the holder's current device, the local database, EventBus listeners on
     * "updateName" and the server, in that order.
     */
    protected void updateDeviceName(String deviceName, String remark) {
        device.setDevice_Remark(remark);
        device.setDevice_Name(deviceName);
        // The holder gets deviceName, not the remark, so the displayed remark and the holder's
        // name can differ.
        DeviceInfoHolder.getInstance().getCurrentDevice().setName(deviceName);
        MyDeviceDao.upsertDevice(device);
        // Listeners receive the remark string, which is the text getDeviceName shows when it is
        // non-empty.
        EventBus.getDefault().post(remark, "updateName");
        BindDevicePresenter bindDevicePresenter = new BindDevicePresenter(this, new MyDeviceCallback() {
            @Override
            public void onDevicesLoaded(List<MyDeviceEntity> deviceEntities) {
            }

            @Override
            public void onDeviceResult(int ret) {

            }
        });
        // The server result is ignored, because both callback methods are empty.
        bindDevicePresenter.updateNote(device.getDevice_Identity(), remark);
    }


    private void refreshName() {
        renameValueText.setText(getDeviceName());
    }

    private void showTargetPicker() {
        if (targetPopup == null) {
            targetPopup = new TargetPopup(this, device);
            targetPopup.show(Gravity.BOTTOM, 0, 0);
        } else {
            targetPopup.refresh();
        }
    }

    /**
     * The matching unregisterReceiver is in onDestroy; each action here has a branch in
     * deviceReceiver, and the firmware-loss branch is empty.
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth_device_name_changed");
        filter.addAction("bluetooth_state_changed");
        filter.addAction("bluetooth_battery_changed");
        filter.addAction("bluetooth_firmware_loss");
        filter.addAction("bluetooth_speed_ball_crit");
        filter.addAction("bluetooth_history_sync");
        registerReceiver(deviceReceiver, filter);
    }

    /**
     * Without a session, the row is left untouched; a level outside 1..102 also leaves the
     * previous text in place.
     */
    private void refreshBattery() {
        if (deviceController == null) return;

        // This local shadows the field: the battery comes from the live session, while
        // isDeviceConnected still compares against the field snapshot.
        DeviceInfo deviceInfo = deviceController.getDeviceInfo();
        if (deviceInfo != null) {
            if (isDeviceConnected()) {
                int batteryLevel = deviceInfo.getBatteryPercent();
                // 101 means charging, 102 means fully charged
                if (batteryLevel > 0 && batteryLevel <= 102) {
                    String status = "";
                    if (batteryLevel == 102) {
                        status = getString(R.string.battery_Charging_full);
                    } else if (batteryLevel == 101) {
                        status = getString(R.string.battery_Charging);
                    } else {
                        // For example, a level of 57 is shown as "57%".
                        status = batteryLevel + "%";
                    }
                    batteryValueText.setText(status);
                }
            } else {
                batteryValueText.setText("");
            }
        }

    }

    /**
     * Shows connected only when the MAC matches and the session reports isDeviceConnected true.
     */
    private void refreshConnectionState() {
        boolean ret = isDeviceConnected();
        if (ret) {
            boolean isActivated = deviceController != null && deviceController.isDeviceConnected();
            deviceStateText.setText(isActivated ? R.string.device_state_connected : R.string.device_state_disconnect);
        } else {
            deviceStateText.setText(R.string.device_state_disconnect);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with registerActions and the EventBus register in onCreate;
        // skipping either would keep this activity referenced after it is destroyed.
        unregisterReceiver(deviceReceiver);
        EventBus.getDefault().unregister(this);
    }

    private void showNotConnected() {
        ToastUtil.showToast(R.string.firmware_upgrade_not_connect_device);
    }

    @Subscriber(tag = "setTarget")
    public void setTarget(Object message) {
        // Subscribed to the "setTarget" tag; the message itself is not read, and the text is
        // rebuilt from the presenter's stored target.
        targetValueText.setText(getTargetText());
    }

    @Subscriber(tag = "turn_sound")
    public void setSoundValue(Object message) {
        // Sound state is stored per device type; when it is on, the row shows the broadcast
        // description from getSoundText, and otherwise the "close" string.
        boolean isOn = SoundPrefs.isSoundOpened(this.device.getDevice_Type());
        soundValueText.setText(isOn ? getSoundText() : getResources().getString(R.string.close));
    }

    private void showSpringDialog() {
        // The dialog preselects index 0, unless a saved value exists that differs from the first
        // array entry, in which case it preselects index 1.
        final String[] springs = getResources().getStringArray(R.array.spring_array);
        final String savedSpring = SpringPrefs.getSpringFactor();
        int savedIndex = 0;

        if (!Validator.isEmpty(savedSpring) && !savedSpring.equals(springs[0])) {
            savedIndex = 1;
        }
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .items(springs)
                .title(R.string.select_spring)
                .itemsCallbackSingleChoice(savedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The chosen item's text itself is stored, not its index, and
                        // refreshSpringFactor displays that stored text.
                        SpringPrefs.setSpringFactor(text.toString());
                        refreshSpringFactor();
                        return false;
                    }
                })
                .build();
        dialog.show();
    }


    private void refreshSpringFactor() {
        // For any device type other than 5, the whole speedBallSettings group is hidden and its
        // values are not drawn.
        if (device.getDevice_Type() != 5) {
            speedBallSettings.setVisibility(View.GONE);
        } else {
            speedBallSettings.setVisibility(View.VISIBLE);
            springValueText.setText(Validator.isEmpty(SpringPrefs.getSpringFactor()) ? "" : SpringPrefs.getSpringFactor());
        }
    }


    private void refreshCritCoefficient() {
        if (forceCalculator == null) return;
        int crit = RopePrefs.getCritCoefficient();
        // The stored coefficient is used as a distance, and the estimated power is truncated to an
        // int; for example, an estimate of 37.9 shows as "37N".
        int N = (int) forceCalculator.setDistance(Integer.valueOf(crit).floatValue()).estimatePower();
        critValueText.setText(N + "N");
    }

    @Subscriber(tag = "set_crit_coefficient")
    public void setDeviceCritCoefficient(Object message) {
        // The value is read from RopePrefs rather than from the message, so whoever posts this tag
        // must save the coefficient first.
        int critCoefficient = RopePrefs.getCritCoefficient();
        // The coefficient is sent to the device through setMode before the row is redrawn.
        deviceController.setMode(critCoefficient);
        refreshCritCoefficient();
    }

    private void showResetDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this).content(R.string.reset_warring_dialog).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The session is cleared only on the positive button; cancel does nothing.
                deviceController.clearSession();
                ToastUtil.showToast(R.string.reset);
            }
        }).build();
        // The button labels are set after build, on the dialog instance.
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    private void showRebootDialog() {
        // The reboot is sent only on the positive button.
        MaterialDialog dialog = new MaterialDialog.Builder(this).content(R.string.reboot_warring_dialog).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                deviceController.reboot();
                ToastUtil.showToast(R.string.reboot);
            }
        }).build();
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    private void showShutdownDialog() {
        // The shutdown is sent only on the positive button.
        MaterialDialog dialog = new MaterialDialog.Builder(this).content(R.string.shutdown_warring_dialog).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                deviceController.shutdown();
                ToastUtil.showToast(R.string.shutdown);
            }
        }).build();
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    private void showUnbindDialog() {
        final MaterialDialog unbindDialog = new MaterialDialog.Builder(this).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Confirming runs the whole unbind, which also closes this screen.
                unbindDevice();
            }
        }).build();
        unbindDialog.setContent(getString(R.string.device_unbind_confirm));
        unbindDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        unbindDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        unbindDialog.show();
    }

    private void unbindDevice() {
        // The session is disconnected and then disposed, and only if it exists and reports
        // isStarted.
        if (DeviceSession.getCurrentSession() != null && DeviceSession.getCurrentSession().isStarted()) {
            DeviceSession.getCurrentSession().disconnectDevice();
            DeviceSession.getCurrentSession().dispose();
        }
        if (device != null) {
            releaseDevice();
            BindDevicePresenter bindDevicePresenter = new BindDevicePresenter(this, new MyDeviceCallback() {
                @Override
                public void onDevicesLoaded(List<MyDeviceEntity> myDeviceEntities) {

                }

                @Override
                public void onDeviceResult(int ret) {
                    EventBus.getDefault().post(new Intent(), "unbind_ok");
                }
            });
            // The server unbind is sent with the entity after the local record was deleted in
            // releaseDevice.
            bindDevicePresenter.unbindDevice(device);
        }
        // finish runs whether or not the server call has answered. "unbind_ok" is posted later,
        // only from onDeviceResult.
        finish();
    }

    private void releaseDevice() {
        // deviceManager stays null until the service is bound, so an unbind before then skips the
        // GATT disconnect.
        if (deviceManager != null && deviceManager.getGattManager() != null) {
            deviceManager.getGattManager().disconnect();
        }
        // The local record is removed by the logged-in username and this device's type, not by MAC
        // address.
        MyDeviceDao.deleteDeviceByType(AuthSession.getUsername(), device.getDevice_Type());
    }

    @Override
    protected void onServiceBound(Service service) {
        super.onServiceBound(service);
        // Gives releaseDevice access to the GATT manager once the service connection exists.
        deviceManager = SportService.getDeviceManager();
    }

    private void checkFirmware() {
        // Without a session or a device, no server check is made and the badge stays as it is.
        if (deviceController == null) return;
        if (device == null) return;
        FirmwarePresenter presenter = new FirmwarePresenter(this, new FirmwareCallback() {
            @Override
            public void onCheckFailed() {
            }

            @Override
            public void onFirmwareLoaded(FirmwareEntity firmware) {
                showFirmwareUpdateBadge(firmware);
            }
        });
        // The server is asked using the stored firmware version and device type; a failed check is
        // ignored, and only a loaded result updates the badge.
        presenter.checkFirmwareUpdate(device.getDevice_FirmwareVersion(), device.getDevice_Type());
    }

    private void showFirmwareUpdateBadge(FirmwareEntity firmware) {
        if (null == firmware) {
            return;
        }
        int deviceSoftVersion = device.getDevice_SoftVersion();
        int deviceSoftSubVersion = device.getDevice_SoftSubVersion();
        // Compares the soft version first and the sub-version only on a tie; for example, server
        // 3.2 against device 3.1 shows the badge, while 2.9 against 3.0 hides it.
        if (firmware.Firmware_Software_Version > deviceSoftVersion ||
                (firmware.Firmware_Software_Version == deviceSoftVersion && firmware.Firmware_Software_SubVersion > deviceSoftSubVersion)) {
            newVersionText.setVisibility(View.VISIBLE);
        } else {
            newVersionText.setVisibility(View.GONE);
        }

    }

    private void refreshFirmwareVersion() {
        if (deviceController == null) return;
        if (device != null) {
            if (device.firmwareExists()) {
                // Shown as firmware.soft.sub, for example 1.3.7; devices without firmware data get
                // the "not known" string instead.
                upgradeValueText.setText(device.getDevice_FirmwareVersion() + "." + device.getDevice_SoftVersion() + "." + device.getDevice_SoftSubVersion());
            } else {
                upgradeValueText.setText(getString(R.string.rank_address_not_known));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session and snapshot are re-read on every resume, so a session replaced while this
        // screen was paused is used from here on, before the version and firmware checks run.
        deviceController = DeviceSession.getCurrentSession();
        deviceInfo = deviceController != null ? deviceController.getDeviceInfo() : null;
        refreshFirmwareVersion();
        checkFirmware();
    }


    private String getSoundText() {
        // Without a device, the plain "opened" text is returned.
        String sound = String.valueOf(getString(R.string.opened));
        if (device != null) {
            int broadcastType = SoundPrefs.getBroadcastType(device.getDevice_Type());
            // Broadcast type 1 has its own label; any other value is put into the format string,
            // for example type 3 formats as that string with 3.
            if (broadcastType == 1) {
                sound = getResources().getString(R.string.broadcast_type_1);
            } else {
                sound = String.format(getResources().getString(R.string.format_broadcast), broadcastType);
            }
        }
        return sound;
    }


    /**
     * Connected means the bound entry's MAC address equals the address of the deviceInfo snapshot
     * taken in loadData and refreshed on resume and state changes. A null MAC makes equals throw,
     * which is caught, so the result stays
     * false.
     */
    private boolean isDeviceConnected() {
        boolean isConnected = false;
        if (deviceInfo != null && device != null) {
            try {
                String mac = device.getDevice_MacAddress();
                isConnected = mac.equals(deviceInfo.getAddress());
            } catch (Exception ex) {
            }
        }
        return isConnected;
    }

}
