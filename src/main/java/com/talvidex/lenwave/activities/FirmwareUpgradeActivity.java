/*
 * Runs a device firmware upgrade from version check to file transfer. Once the service binds,
 * listeners go on the scanner, the connection manager and the device controller. One second after
 * load it checks for newer firmware; on confirmation it downloads the file, pauses the connection
 * and reboots the device into its loader. Once the protocol is ready again, it streams the file
 * through an updater. Background callbacks post to the handler, which updates text, progress and
 * buttons or starts reconnection; the state field gates back navigation and makes later callbacks
 * stop once finished.
 */
package com.talvidex.lenwave.activities;

import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.net.FileDownloader;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.DeviceListenerAdapter;
import com.talvidex.lenwave.device.ReconnectManager;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.device.upgrade.BaseUpdater;
import com.talvidex.lenwave.device.upgrade.BlockUpdater;
import com.talvidex.lenwave.device.upgrade.TransferListener;
import com.talvidex.lenwave.entities.FirmwareEntity;
import com.talvidex.lenwave.presenter.FirmwarePresenter;
import com.talvidex.lenwave.services.SportService;
import com.talvidex.lenwave.views.CircleProgressBar;
import com.talvidex.lenwave.views.callback.FirmwareCallback;

public class FirmwareUpgradeActivity extends ServiceActivity {

    private TextView versionView;
    private TextView messageView;
    private Button upgradeButton;
    private CircleProgressBar progressBar;

    /**
     * 当前状态
     */
    private int state;

    /**
     * Values for state, which starts at 0 and so matches neither constant. beginUpgrade sets
     * STATE_UPGRADING; onUpgradeSuccess and handleFailure set STATE_FINISHED.
     */
    private final int STATE_UPGRADING = 1;
    private final int STATE_FINISHED = 2;
    /**
     * 当前升级进度
     */
    private int progress;
    /**
     * 新固件信息
     */
    private FirmwareEntity firmware;
    /**
     * 当前设备信息
     */
    private DeviceInfo deviceInfo;
    /**
     * 当前对话框
     */
    private MaterialDialog dialog;
    /**
     * 是否有固件在设备
     */
    private boolean hasFirmware = true;
    /**
     * 已重连
     */
    private boolean reconnected = false;

    /**
     * Set the first time onDisconnect queues message 12, so repeated disconnects before
     * reconnection do not queue it again; nothing in this class clears it.
     */
    private boolean reconnectScheduled = false;
    /**
     * 没有最新版本
     */
    private boolean newestVersion;

    /**
     * Taken from SportService in onServiceBound and null until then.
     */
    private BluetoothScanner scanner;
    /**
     * 当前连接会话
     */
    private BleConnectionManager deviceSession;
    /**
     * 当前设备
     */
    private DeviceController deviceConnection;
    /**
     * 当前升级Task
     */
    private BaseUpdater upgradeTask;
    /**
     * 重连管理器
     */
    private ReconnectManager connectionWatcher;

    private final String TAG = FirmwareUpgradeActivity.class.getSimpleName();

    private final int INITIAL_VALUE = 1;
    /**
     * Message code whose obj is shown in messageView; background callbacks post status text this
     * way so the views are only touched on the handler's thread.
     */
    private final int MSG_SHOW_STATUS = 0;

    /**
     * Dispatches on msg.what. 0 sets status text, 2 uploads, 3 sets progress max and value from
     * arg1 and arg2, and 4 shows success and makes the button close the screen. 5 shows the
     * failure dialog, 6 re-enables the button with new text, 10 runs the update check, 12 restarts
     * reconnection and 13 asks the scanner to enable Bluetooth. Codes 1, 9 and 11 do nothing.
     * Delayed messages can arrive after onDestroy, hence the isDestroyed guard.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) {
                return;
            }

            if (msg.what == MSG_SHOW_STATUS) {
                messageView.setText(msg.obj.toString());
            } else if (msg.what == INITIAL_VALUE) {
            } else if (msg.what == 2) {
                uploadFirmware();
            } else if (msg.what == 3) {
                progressBar.setMax(msg.arg1);
                progressBar.setProgress(msg.arg2);
            } else if (msg.what == 4) {
                //升级成功
                upgradeButton.setEnabled(true);
                upgradeButton.setText(R.string.firmware_upgrade_success);
                upgradeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                messageView.setText(msg.obj.toString());
            } else if (msg.what == 5) {
                //升级失败
                showFailureDialog(msg.obj.toString());
                messageView.setText(msg.obj.toString());
                // Runs right after showFailureDialog, so the button ends up enabled with a finish
                // listener rather than the no-op one set there.
                upgradeButton.setEnabled(true);
                upgradeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            } else if (msg.what == 6) {
                upgradeButton.setEnabled(true);
                messageView.setText(msg.obj.toString());
            } else if (msg.what == 9) {
            } else if (msg.what == 10) {
                //检查更新
                onCheckClicked();
            } else if (msg.what == 11) {
            } else if (msg.what == 12) {
                // Stops any earlier watcher so only one reconnection loop runs at a time.
                if (connectionWatcher != null) {
                    connectionWatcher.stop();
                    connectionWatcher = null;
                }
                //启动重连
                connectionWatcher = new ReconnectManager(deviceSession);
                // If the watcher gives up, the upgrade ends through showError with the disconnect
                // message.
                connectionWatcher.setCallback(new ReconnectManager.ReconnectCallback() {
                    @Override
                    public void onGiveUp() {
                        showError(getString(R.string.firmware_upgrade_device_disconnect));
                    }
                });
                connectionWatcher.start();
            } else if (msg.what == 13) {
                //启动蓝牙
                scanner.enableBluetooth();
            }
        }
    };

    /**
     * On each device info report, copies versions, type and level into deviceInfo and marks its
     * state 9. Unless state is STATE_FINISHED, it then calls beginUpgrade, which pauses the
     * connection and reboots the device.
     */
    private DeviceListenerAdapter deviceCallback = new DeviceListenerAdapter() {
        @Override
        public void onDeviceInfo(int battery, int hardVersion, int deviceType, int level, String uniqueId, int firmwareVersion, int softVersion, int softSubVersion) {
            super.onDeviceInfo(battery, hardVersion, deviceType, level, uniqueId,
                    firmwareVersion, softVersion,
                    softSubVersion);
            deviceInfo.setState(9);
            deviceInfo.setFirmwareVersion(firmwareVersion);
            deviceInfo.setSoftVersion(softVersion);
            deviceInfo.setSoftSubVersion(softSubVersion);
            deviceInfo.setDeviceType(deviceType);
            deviceInfo.setLevel(level);

            if (state == STATE_FINISHED) {
                return;
            }

            handler.removeMessages(9);

            beginUpgrade();
        }
    };

    /**
     * 设备状态变化
     */
    private DeviceController.StateListener deviceListener = new DeviceController.StateListener() {

        @Override
        public void onReady() {
            // onReady acts only during an upgrade. With no firmware on the device it uploads at
            // once; with firmware it waits until onProtocolReady has set reconnected. The
            // condition is the same as !hasFirmware || reconnected.
            if (state != STATE_UPGRADING) {
                return;
            }

            if (!hasFirmware || (hasFirmware && reconnected)) {
                uploadFirmware();
            }

        }

        @Override
        public void onFinish() {
            onUpgradeSuccess();
        }

        // Any controller error ends the upgrade through showError, which resumes the connection
        // with reconnect.
        @Override
        public void onError(Throwable error) {
            showError(error.getMessage());
        }
    };

    /**
     * 连接回调
     */
    private BleConnectionManager.ConnectionListener connectionListener = new BleConnectionManager.ConnectionListener() {

        @Override
        public void onConnecting(DeviceInfo device) {
        }

        @Override
        public void onConnected(DeviceInfo device) {
        }

        @Override
        public void onProtocolReady(DeviceController protocol) {
            if (state == STATE_FINISHED) {
                return;
            }

            deviceConnection = protocol;

            // Removing before adding keeps each listener registered once when the same controller
            // is reported again.
            deviceConnection.removeStateListener(deviceListener);
            deviceConnection.addStateListener(deviceListener);

            deviceConnection.removeDataListener(deviceCallback);
            deviceConnection.addDataListener(deviceCallback);

            // A ready protocol ends any running reconnection attempt.
            if (connectionWatcher != null) {
                connectionWatcher.stop();
                connectionWatcher = null;
            }

            // With firmware present, marks reconnected, blocks this callback's thread for 500 ms
            // and starts a session, so a later onReady goes on to upload.
            if (hasFirmware) {
                reconnected = true;
                SystemClock.sleep(500);
                prepareUpgrade();
            }
        }

        @Override
        public void onDisconnect(DeviceInfo device) {
            if (state == STATE_FINISHED) {
                return;
            }

            if (state == STATE_UPGRADING) {
                // Before reconnected is set, a disconnect with firmware present only schedules
                // reconnection, once, one second later, through message 12.
                if (hasFirmware && !reconnected) {
                    if (!reconnectScheduled) {
                        reconnectScheduled = true;
                        handler.sendEmptyMessageDelayed(12, 1000);
                    }
                } else {
                    // Any other disconnect during an upgrade fails it, except when a BlockUpdater
                    // reports it has finished, which counts as success.
                    if (upgradeTask != null && upgradeTask instanceof BlockUpdater) {
                        if (upgradeTask.isFinished()) {
                            //升级完成
                            onUpgradeSuccess();
                            return;
                        }
                    }

                    showError(getString(R.string.firmware_upgrade_device_disconnect));
                }
            }
        }

        @Override
        public void onDisconnected(DeviceInfo device) {
        }

        @Override
        public void onConnectFailed(DeviceInfo device) {
        }
    };

    /**
     * 蓝牙状态变化
     */
    private BluetoothScanner.ScanStateListener sportListener = new BluetoothScanner.ScanStateListener() {

        @Override
        public void onBluetoothOn() {
            // Reconnection restarts one second after Bluetooth comes back, but only during an
            // upgrade with firmware present and no watcher already running.
            if (state != STATE_UPGRADING) {
                return;
            }

            if (!hasFirmware || connectionWatcher != null) {
                return;
            }

            //启动重连
            handler.sendEmptyMessageDelayed(12, 1000);
        }

        @Override
        public void onBluetoothOff() {
            // Asks for Bluetooth to be re-enabled one second after it turns off, whatever the
            // state.
            handler.sendEmptyMessageDelayed(13, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_upgrade);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        loadData();
    }

    @Override
    protected void initViews() {
        versionView = (TextView) findViewById(R.id.tv_version);
        messageView = (TextView) findViewById(R.id.tv_message);
        upgradeButton = (Button) findViewById(R.id.bt_upgrade);
        progressBar = (CircleProgressBar) findViewById(R.id.circleProgresBar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setCenterIcon(R.mipmap.upgrade);
    }

    @Override
    protected void loadData() {
        showCurrentVersion();
        showCheckButton();
        // The automatic check runs through message 10 one second later; until it resolves, the
        // button stays disabled as showCheckButton left it.
        handler.sendEmptyMessageDelayed(10, 1000);
    }

    private void showCurrentVersion() {
        // Shows softVersion.softSubVersion, e.g. 3 and 12 give "3.12", only when the device state
        // is 9 and firmware exists; otherwise the view keeps its layout text.
        DeviceInfo deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
        if (deviceInfo.getState() == 9 && deviceInfo.firmwareExists()) {
            versionView.setText(getString(R.string.current_version) + " " + deviceInfo.getSoftVersion() + "." + deviceInfo.getSoftSubVersion());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only pending failure messages are removed; other queued messages are dropped by the
        // handler's isDestroyed check.
        handler.removeMessages(5);
        if (connectionWatcher != null) {
            connectionWatcher.stop();
            connectionWatcher = null;
        }
        if (scanner != null) {
            scanner.removeStateListener(sportListener);
        }
        if (deviceSession != null) {
            deviceSession.removeListener(connectionListener);
        }
        if (deviceConnection != null) {
            deviceConnection.removeStateListener(deviceListener);
            deviceConnection.removeDataListener(deviceCallback);
        }
        if (upgradeTask != null) {
            upgradeTask.cancel();
        }
    }

    @Override
    protected void onServiceBound(Service service) {
        // Listeners are attached here because the scanner comes from the bound service.
        // deviceSession and deviceConnection stay null if no connection manager or protocol exists
        // yet; onProtocolReady fills deviceConnection later.
        scanner = SportService.getDeviceManager();
        scanner.addStateListener(sportListener);

        deviceSession = scanner.getGattManager();
        if (deviceSession != null) {
            deviceSession.addListener(connectionListener);
            deviceConnection = deviceSession.getProtocol();
            if (deviceConnection != null) {
                deviceConnection.addDataListener(deviceCallback);
                deviceConnection.addStateListener(deviceListener);
            }
        }
    }

    /**
     * 检查设备是否就绪
     */
    private boolean checkDeviceReady() {
        // Refreshes deviceInfo and hasFirmware from the holder; any state other than 9 shows the
        // disconnect dialog and returns false.
        deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
        hasFirmware = deviceInfo.firmwareExists();
        if (deviceInfo.getState() != 9) {
            showDisconnectDialog();
            return false;
        }

        return true;
    }

    /**
     * 开始升级会话
     */
    private void prepareUpgrade() {
        deviceConnection.startSession();
    }

    /**
     * 检查是否有固件
     */
    private void checkNewFirmware() {
        // The button stays disabled until the result arrives; compareFirmware or handleFailure
        // decides what it becomes.
        upgradeButton.setEnabled(false);

        hasFirmware = deviceInfo.firmwareExists();
        deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
        // On success the firmware is stored for downloadFirmware and uploadFirmware; a failed
        // check ends through handleFailure without reconnect.
        FirmwarePresenter presenter = new FirmwarePresenter(this, new FirmwareCallback() {
            @Override
            public void onFirmwareLoaded(FirmwareEntity firmwareEntity) {
                firmware = firmwareEntity;

                compareFirmware(firmwareEntity);
            }

            @Override
            public void onCheckFailed() {
                handleFailure(getString(R.string.firmware_upgrade_no_found), false);
            }
        });

        presenter.checkFirmwareUpdate(deviceInfo.getFirmwareVersion(), deviceInfo.getDeviceType());
    }

    /**
     * 显示检查更新按钮
     */
    private void showCheckButton() {

        upgradeButton.setEnabled(false);
        upgradeButton.setText(R.string.firmware_upgrade_check);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckClicked();
            }
        });
    }

    /**
     * 显示新版本可升级按钮
     */
    private void showNewVersion(final FirmwareEntity firmwareEntity) {
        upgradeButton.setEnabled(true);
        // The label carries the offered version, e.g. version 4 and sub-version 2 give "(4.2)".
        upgradeButton.setText(getString(R.string.new_version) + " (" + firmwareEntity.Firmware_Software_Version + "." + firmwareEntity.Firmware_Software_SubVersion + ")");
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Device state is checked again on click because it may have changed since the
                // update check.
                if (checkDeviceReady()) {
                    showStartDialog();
                }
            }
        });
    }

    /**
     * 显示升级失败弹窗
     */
    private void showFailureDialog(String msg) {
        upgradeButton.setEnabled(false);
        upgradeButton.setText(R.string.firmware_upgrade_failure);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The dialog cannot be cancelled, so OK is its only exit: it closes the activity and
        // resumes the connection with reconnect.
        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                finish();
                deviceSession.resumeConnection(true);
                dialog.dismiss();
            }
        };

        dialog = new MaterialDialog.Builder(this)
                .callback(callback).build();

        dialog.setTitle(R.string.firmware_upgrade_failure);
        dialog.setContent(msg);
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 比较固件版本
     */
    private void compareFirmware(final FirmwareEntity firmwareEntity) {
        // Offers the update only when the server version is higher: a larger main version, or an
        // equal main version with a larger sub-version. For example, device 3.5 against server 3.7
        // offers it, while device 4.0 against server 3.9 shows the newest-version label.
        if (firmwareEntity.Firmware_Software_Version > deviceInfo.getSoftVersion()) {
            showNewVersion(firmwareEntity);
        } else if (firmwareEntity.Firmware_Software_Version == deviceInfo.getSoftVersion() && firmwareEntity.Firmware_Software_SubVersion > deviceInfo.getSoftSubVersion()) {
            showNewVersion(firmwareEntity);
        } else {
            // newestVersion keeps showStartDialog's cancel paths from re-enabling the button.
            newestVersion = true;
            upgradeButton.setEnabled(false);
            upgradeButton.setText(R.string.firmware_upgrade_newest);
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * 检查更新按钮点击
     */
    private void onCheckClicked() {
        if (checkDeviceReady()) {
            checkNewFirmware();
        }
    }

    /**
     * 下载固件
     */
    private void downloadFirmware(FirmwareEntity firmwareEntity) {
        upgradeButton.setEnabled(false);
        handler.obtainMessage(MSG_SHOW_STATUS, getString(R.string.firmware_upgrade_download)).sendToTarget();

        FileDownloader downloader = new FileDownloader();
        downloader.setListener(new FileDownloader.DownloadListener() {
            @Override
            public void onLoading(long total, long current) {
                // Status text is formatted from the string resource with total as the first
                // argument and current as the second.
                handler.obtainMessage(MSG_SHOW_STATUS, String.format(getString(R.string.firmware_upgrade_download_process), total, current)).sendToTarget();
            }

            @Override
            public void onSuccess(Object object) {
                // A finished download only reboots the device through beginUpgrade; the upload
                // waits for the protocol to report ready.
                beginUpgrade();
            }

            @Override
            public void onFailure() {
                showError(getString(R.string.firmware_upgrade_download_failure));
            }
        });

        // Removes any file already at the target path before downloading into it.
        firmwareEntity.deleteFile();
        downloader.download(firmwareEntity.Firmware_DownloadUrl, firmwareEntity.getPath());
    }

    /**
     * 开始升级
     */
    private void beginUpgrade() {
        // Needs a protocol; without one the upgrade fails as disconnected. It resets progress,
        // enters STATE_UPGRADING and pauses the current sport session and the connection manager
        // before telling the device to reboot to its loader. The disconnect and reconnect that
        // follow are handled by connectionListener.
        if (deviceConnection != null) {
            progress = 0;
            state = STATE_UPGRADING;

            DeviceSession session = DeviceSession.getCurrentSession();
            if (session != null) {
                session.pause();
            }

            deviceSession.pauseConnection();
            deviceConnection.rebootToLoader();
            handler.obtainMessage(MSG_SHOW_STATUS, getString(R.string.firmware_upgrade_reboot)).sendToTarget();
        } else {
            showError(getString(R.string.firmware_upgrade_device_disconnect));
        }
    }

    /**
     * 开始上传固件
     */
    private void uploadFirmware() {
        try {
            handler.obtainMessage(MSG_SHOW_STATUS, getString(R.string.firmware_upgrading)).sendToTarget();
            // The updater type comes from the firmware mode; any exception while creating or
            // starting it fails the upgrade with its message.
            upgradeTask = deviceConnection.createUpgrader(firmware.Firmware_Mode);
            upgradeTask.setListener(new TransferListener() {
                @Override
                public void onStart() {
                    // A dialog still on screen is closed once the transfer starts.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    handler.obtainMessage(MSG_SHOW_STATUS, getString(R.string.firmware_upgrade_upload)).sendToTarget();
                }

                @Override
                public void onProgress(long current, long max) {
                    handler.obtainMessage(MSG_SHOW_STATUS, getString(R.string.firmware_upgrade_upload)).sendToTarget();
                    // Progress goes out as message 3 with max in arg1 and current in arg2, both
                    // cast from long to int; e.g. 51200 of 204800 fills a quarter of the bar.
                    handler.obtainMessage(3, (int) max, (int) current).sendToTarget();
                }

                @Override
                public void onFinish() {
                    // Only updates text; success is declared by the controller's onFinish or by a
                    // disconnect after a finished BlockUpdater.
                    handler.obtainMessage(MSG_SHOW_STATUS, getString(R.string.firmware_upgrade_complete)).sendToTarget();
                }
            });

            upgradeTask.setParams(firmware.Firmware_Version, firmware.Firmware_Software_Version, firmware.Firmware_Software_SubVersion);
            upgradeTask.start(firmware.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    /**
     * 升级成功
     */
    private void onUpgradeSuccess() {
        // State is set to finished first so later connection callbacks return early. It then
        // resumes the connection with reconnect, stops the watcher and marks the sport session to
        // be saved.
        state = STATE_FINISHED;
        handler.obtainMessage(4, getString(R.string.firmware_upgrade_success)).sendToTarget();
        deviceSession.resumeConnection(true);

        if (connectionWatcher != null) {
            connectionWatcher.stop();
            connectionWatcher = null;
        }

        DeviceSession session = DeviceSession.getCurrentSession();
        if (session != null) {
            session.shouldSave();
        }
    }

    private void showError(String msg) {
        handleFailure(msg, true);
    }

    /**
     * 处理异常
     */
    private void handleFailure(String msg, boolean reconnect) {
        // Shared end path for failures; reconnect is false only for a failed update check. The
        // shown text is the failure title, "：" and the cause.
        state = STATE_FINISHED;
        handler.obtainMessage(5, getString(R.string.firmware_upgrade_failure) + "：" + msg).sendToTarget();
        deviceSession.resumeConnection(reconnect);

        if (upgradeTask != null) {
            upgradeTask.cancel();
        }

        if (connectionWatcher != null) {
            connectionWatcher.stop();
            connectionWatcher = null;
        }

        DeviceSession mDeviceSession = DeviceSession.getCurrentSession();
        if (mDeviceSession != null) {
            mDeviceSession.shouldSave();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back pressed while upgrading is turned into the close confirmation instead of leaving;
        // onKeyDown repeats the same check.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && state == STATE_UPGRADING) {
            showCloseDialog();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && state == STATE_UPGRADING) {
            showCloseDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示设备断开连接
     */
    private void showDisconnectDialog() {

        // Any shown dialog is closed first so this one replaces it; it cannot be cancelled and OK
        // leaves the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                finish();
                deviceSession.resumeConnection(true);
                dialog.dismiss();
            }
        };

        dialog = new MaterialDialog.Builder(this)
                .callback(callback).build();

        dialog.setContent(getString(R.string.firmware_upgrade_device_disconnect_prompt));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 确认更新
     */
    private void showStartDialog() {
        // OK starts the download; cancelling or dismissing re-enables the button unless the newest
        // version is already installed.
        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                downloadFirmware(firmware);
                dialog.dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                upgradeButton.setEnabled(!newestVersion);
                super.onNegative(dialog);
                dialog.dismiss();
            }
        };

        MaterialDialog dialog = new MaterialDialog.Builder(this).callback(callback).build();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                upgradeButton.setEnabled(!newestVersion);
            }
        });

        // A release note, when present, is shown above the standard prompt.
        if (firmware.Firmware_Note != null) {
            dialog.setContent(firmware.Firmware_Note + "\n" + getString(R.string.firmware_upgrade_prompt));
        } else {
            dialog.setContent(getString(R.string.firmware_upgrade_prompt));
        }
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    /**
     * 确认关闭
     */
    private void showCloseDialog() {
        if (state == STATE_UPGRADING) {
            MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    // Confirming aborts: it cancels the transfer, resumes the connection,
                    // disconnects the device through the current session and closes the screen.
                    if (upgradeTask != null) {
                        upgradeTask.cancel();
                    }

                    deviceSession.resumeConnection(true);

                    if (DeviceSession.getCurrentSession() != null) {
                        DeviceSession.getCurrentSession().disconnectDevice();
                    }
                    finish();
                    dialog.dismiss();
                }
            };

            MaterialDialog dialog = new MaterialDialog.Builder(this).callback(callback).build();
            dialog.setContent(getString(R.string.firmware_upgrade_close_prompt));
            dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
            dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
            dialog.show();
        }
    }
}
