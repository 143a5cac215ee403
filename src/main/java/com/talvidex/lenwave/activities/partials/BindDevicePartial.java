/*
 * Drives binding of a Bluetooth device for DeviceBindDetailActivity. setDevice attaches a
 * SyncListener to the scanner's connection manager. When the protocol is ready, startSync creates
 * a formatter task whose onInning and onTimeout callbacks ask BindDevicePresenter to bind the
 * current device held by DeviceInfoHolder. A successful bind saves a MyDeviceEntity to the local
 * database, and onCompleted offers a firmware upgrade. A failed connection or a disconnect shows a
 * failure dialog. One ProgressDialog is shared and dismissed by the success, failure and upgrade
 * paths, and release detaches the listener and frees the sync task.
 */
package com.talvidex.lenwave.activities.partials;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.DeviceBindDetailActivity;
import com.talvidex.lenwave.activities.FirmwareUpgradeActivity;
import com.talvidex.lenwave.core.DeviceIdHelper;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceEventWrapper;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.presenter.BindDevicePresenter;
import com.talvidex.lenwave.views.callback.MyDeviceCallback;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class BindDevicePartial {

    private FinalDb db;
    private ProgressDialog progressDialog;
    private DeviceBindDetailActivity activity;
    /**
     * At most one sync task is kept; startSync releases the previous one before creating the next.
     */
    private DeviceEventWrapper syncTask;
    private SyncListener syncListener;
    /**
     * Null until setDevice receives a non-null scanner; the cancel listener checks it before
     * stopping the scan.
     */
    private BluetoothScanner device;
    private BleConnectionManager connection;
    private DeviceInfo deviceInfo;

    public BindDevicePartial(DeviceBindDetailActivity activity) {
        this.activity = activity;
        syncListener = new SyncListener();
        // Local Bluetooth database where saveBindingEntity replaces binding rows.
        db = DbFactory.createBluetoothDb(activity);
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog stops the scan and disconnects, but only while
                // a device is set and no connection is up.
                if(device != null && !isConnected()) {
                    device.stopScan();
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * A null scanner is ignored and the previous device, connection and listener stay in place.
     */
    public void setDevice(BluetoothScanner device) {

        if(device == null) {
            return;
        }

        this.device = device;
        this.connection = device.getGattManager();
        // From here on, connection events reach SyncListener until release removes it.
        this.connection.addListener(syncListener);
    }

    /**
     * False when no connection manager has been set, which also lets the cancel listener run
     * before setDevice.
     */
    private boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    private void startSync(final DeviceController controller) {

        if(syncTask != null) {
            syncTask.release();
            syncTask = null;
        }

        // The controller builds the task; only its listener callbacks below move the binding
        // forward.
        syncTask = controller.createFormatter();
        syncTask.setListener(new DeviceEventWrapper.Listener() {

            @Override
            public void onBegin() {
                // From sync start on, the dialog can no longer be cancelled, so its cancel
                // listener cannot stop the scan mid-sync.
                progressDialog.setCancelable(false);
                Logger.d("BindDevicePartial", "同步开始");
            }

            @Override
            public void onProgress(int progress, int timeLeft, Map dataList) {

            }

            // Both onInning and onTimeout check the binding with the server and then restart the
            // controller's task, so a timeout leads to the same path as a normal step.
            @Override
            public void onInning(int type, int progress) {
                verifyBinding();
                controller.startTask();
            }

            @Override
            public void onCompleted() {
                // Sync finished: showFirmwareUpgradeDialog dismisses the progress dialog and asks
                // whether to upgrade.
                showFirmwareUpgradeDialog();
            }

            @Override
            public void onTimeout() {
                verifyBinding();
                controller.startTask();
            }
        });

    }

    /**
     * Binds whichever device DeviceInfoHolder currently holds, not the scanner stored in this
     * class; the result comes back in onDeviceResult.
     */
    private void verifyBinding() {

        BindDevicePresenter presenter = new BindDevicePresenter(activity, new MyDeviceCallback() {
            @Override
            public void onDeviceResult(int ret) {
                // A ret of zero saves the binding locally. Any other ret stops the scan,
                // disconnects and hands off to the activity.
                if(ret == 0) {
                    saveBindingEntity();
                    activity.closeDeviceList();
                } else {
                    device.stopScan();
                    connection.disconnect();
                    activity.onEmptyHook();
                }
            }

            @Override
            public void onDevicesLoaded(List<MyDeviceEntity> datas) {

            }

        });

        presenter.bindDevice(DeviceInfoHolder.getInstance().getCurrentDevice(), "");
    }

    /**
     * Copies the current device's details into a new entity, tagged with this phone's id and the
     * signed-in user, and stores it in place of older rows.
     */
    private void saveBindingEntity() {

        DeviceInfo deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
        DeviceIdHelper helper = new DeviceIdHelper(activity);

        MyDeviceEntity entity = new MyDeviceEntity();
        entity.setDevice_FirmwareVersion(deviceInfo.getFirmwareVersion());
        entity.setDevice_Identity(deviceInfo.getIdentity());
        entity.setDevice_Level(deviceInfo.getLevel());
        entity.setDevice_MacAddress(deviceInfo.getAddress());
        entity.setDevice_Name(deviceInfo.getName());
        entity.setDevice_PhoneID(helper.getDeviceId().toString());
        entity.setDevice_Type(deviceInfo.getDeviceType());
        entity.setDevice_SoftVersion(deviceInfo.getSoftVersion());
        entity.setDevice_SoftSubVersion(deviceInfo.getSoftSubVersion());
        entity.setDevice_PhoneType(1);
        entity.setDevice_Remark("");
        entity.setDevice_UserName(AuthSession.getUsername());

        // Rows with the same identity go first, then every row of the same device type, so after
        // the save this device is the only stored one of its type; for example, another unit of
        // that type with a different identity is removed as well.
        db.deleteByWhere(MyDeviceEntity.class, "[Device_Identity]='" + escapeSqlLiteral(deviceInfo.getIdentity()) + "'");
        db.deleteByWhere(MyDeviceEntity.class, "[Device_Type]=" + deviceInfo.getDeviceType());
        db.saveBindId(entity);

        // The progress dialog closes only after the rows are written.
        progressDialog.dismiss();

    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSqlLiteral(String value) {
        // For example, a value of a'b becomes a''b; a null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Shows the failure text with one positive button, whose callback does nothing further.
     */
    private void showBindFailure() {

        progressDialog.dismiss();

        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {

                    }

                })
                .build();
        dialog.setContent(activity.getString(R.string.device_bind_failure));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.show();
    }

    /**
     * Both buttons finish the bind activity; the positive button first starts
     * FirmwareUpgradeActivity.
     */
    private void showFirmwareUpgradeDialog() {

        progressDialog.dismiss();

        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        activity.startActivity(new Intent(activity, FirmwareUpgradeActivity.class));
                        dialog.dismiss();
                        activity.finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        activity.finish();
                    }

                })
                .build();

        dialog.setContent(activity.getString(R.string.firmware_upgrade));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    /**
     * Safe to call before setDevice because each part is checked for null; syncTask is released
     * but the field keeps its reference.
     */
    public void release() {

        if(connection != null) {
            connection.removeListener(syncListener);
        }

        if(syncTask != null) {
            syncTask.release();
        }
    }

    /**
     * Connecting, connected and disconnect events refresh the activity's device list, while a
     * failed connection or onDisconnected shows the bind failure dialog; a ready protocol starts
     * the sync.
     */
    private class SyncListener implements BleConnectionManager.ConnectionListener {

        @Override
        public void onProtocolReady(DeviceController syncTask) {
            startSync(syncTask);
        }

        @Override
        public void onConnected(DeviceInfo info) {
            activity.refreshDeviceList();
        }

        @Override
        public void onDisconnect(DeviceInfo info) {
            activity.refreshDeviceList();
        }

        @Override
        public void onConnecting(DeviceInfo info) {
            activity.refreshDeviceList();
        }

        @Override
        public void onConnectFailed(DeviceInfo info) {
            showBindFailure();
        }

        @Override
        public void onDisconnected(DeviceInfo info) {
            showBindFailure();
        }

    }

}
