/*
 * Shows a list of Bluetooth devices that merges saved database rows with scan results and
 * connection events, and lets the user connect, disconnect, rename, reboot, shut down, delete or
 * upgrade them. Scanner and connection callbacks post messages to the handler, so updateDevice and
 * sortDevices change the shared deviceMap and adapter list on the handler's thread. The scanner,
 * connection manager and controller are only obtained in onServiceBound, which then starts a scan,
 * and the click handlers depend on that having happened. A device that reaches state 9 starts a
 * sync and is saved again. EventBus sync and upgrade events drive the progress dialog and the
 * firmware prompts.
 */
package com.talvidex.lenwave.activities;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.DeviceListAdapter2;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.device.AdvertisementData;
import com.talvidex.lenwave.device.BleConnectionManager;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.DeviceListenerAdapter;
import com.talvidex.lenwave.entities.FirmwareEntity;
import com.talvidex.lenwave.presenter.FirmwarePresenter;
import com.talvidex.lenwave.services.SportService;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.FirmwareCallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DevicesActivity extends ServiceActivity implements BleConnectionManager.ConnectionListener, BluetoothScanner.ScanCallback {
    /**
     * Static, so it is shared by every instance of this activity: checkFirmwareOnStart shows its
     * upgrade prompt at most once per process, not once per visit to the screen.
     */
    private static boolean firmwareNotified;
    private ProgressDialog progressDialog;
    private ListView listView;
    private DeviceListAdapter2 adapter;
    private BluetoothScanner bluetooth;
    private TextView scanView;
    private BleConnectionManager connection;
    private DeviceController deviceController;
    /**
     * In milliseconds: scanTimeoutTask stops the scan 10000 ms, or 10 s, after the last
     * startScanning call.
     */
    private int scanTimeout = 10000;
    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopScanning();
        }
    };
    /**
     * Keyed by address and holding the same DeviceInfo objects as the adapter list, so a change
     * made through the map shows in the list. updateDevice uses it to choose between adding a new
     * entry and merging into an existing one.
     */
    private Map<String, DeviceInfo> deviceMap = new HashMap<>();
    private ProgressBar progressBar;
    /**
     * Built without a Looper, so it runs on the thread that creates the activity. Message codes: 0
     * is connected, 1 is a device update whose arg1 chooses the merge mode, 3 is connecting, and 9
     * shows the firmware upgrade dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                sortDevices((DeviceInfo) msg.obj);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                // arg1 0 comes from scan results and merges only name, address and RSSI. Connect
                // failures and disconnects send arg1 1, so the whole state is copied.
                updateDevice((DeviceInfo) msg.obj, msg.arg1 == 0);
            } else if (msg.what == 2) {
                sortDevices((DeviceInfo) msg.obj);
                adapter.notifyDataSetChanged();
            } else if(msg.what==3) {
                // Replaces the message left by an earlier sync or connect on the shared progress
                // dialog.
                progressDialog.setMessage(getString(R.string.connecting_bluetooth));
                sortDevices((DeviceInfo) msg.obj);
                adapter.notifyDataSetChanged();
            } else if(msg.what==9){
                showFirmwareUpgradeDialog();
            }
        }
    };
    /**
     * Device last chosen to connect to or rename. updateBatteryLevel also writes the battery value
     * into it.
     */
    private DeviceInfo selectedDevice;
    private String pendingDeviceName;
    private DeviceListenerAdapter deviceListener = new DeviceListenerAdapter() {
        @Override
        public void onRenameResult(int result) {
            super.onRenameResult(result);
            // Result 0 is taken here as the reply to setDeviceName from the rename dialog.
            // pendingDeviceName is only set there, so the name shown and stored is the one last
            // typed.
            if (result == 0) {
                // Apply the pending name to the current device and persist it
                selectedDevice = DeviceInfoHolder.getInstance().getCurrentDevice();
                selectedDevice.setName(pendingDeviceName);
                deviceController.requestDeviceInfo();
                updateDevice(selectedDevice, false);
                try {
                    // The row is matched by address. The finally block refreshes the list even if
                    // the update throws, because the name has already changed in memory.
                    db.update(selectedDevice, "address='"+selectedDevice.getAddress()+"'");
                } finally {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * A step value of 0, whether reported through onStep or onSuccess, drops the current link
     * through disconnectDevice.
     */
    private DeviceController.UpgradeListener controllerListener = new DeviceController.UpgradeListener() {
        @Override
        public void onStep(int step) {
            if (step == 0) {
                disconnectDevice();
            }
        }

        @Override
        public void onSuccess(int step) {
            if (step == 0) {
                disconnectDevice();
            }
        }

        @Override
        public void onFailure(int why) {

        }

        @Override
        public void onBatteryLevel(int level) {
            // Levels are stored as the battery percentage of the current device. Virtual
            // devices never take them.
            DeviceInfo device = DeviceInfoHolder.getInstance().getCurrentDevice();
            if (device.isVirtual()) {
                return;
            }
            device.setBatteryPercent(level);
            updateBatteryLevel(device);
        }
    };
    private FinalDb db;
    private SportService sportService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        initToolbar(R.id.bar);
        initViews();
        loadData();

        // A device level of 0 skips the start-up firmware prompt. Otherwise checkFirmwareOnStart
        // reads the isNewVersion flag already stored on the current device.
        DeviceInfo device = DeviceInfoHolder.getInstance().getCurrentDevice();
        if(device.getLevel()!= 0) {
            checkFirmwareOnStart();
        }

        // Needed for the @Subscriber methods to receive DEVICE_UPGRADE and DEVICE_SYNC. onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.device_manager);
        progressBar = (ProgressBar) findViewById(R.id.pb_circle);
        progressBar.setVisibility(View.GONE);
        // One dialog is shared by the connect and sync flows. Each flow sets its own message and
        // cancel listener before calling show.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        adapter = new DeviceListAdapter2(this);
        adapter.setListener(new DeviceListAdapter2.DeviceMenuListener() {
            @Override
            public void onItemSelected(int itemId) {
                // Menu actions always act on the holder's current device, not on the row that was
                // tapped. Virtual or disconnected devices are ignored, and while isBusy is true
                // the user only gets a toast.
                DeviceInfo device = DeviceInfoHolder.getInstance().getCurrentDevice();
                if(device.isVirtual()) {
                    return;
                }
                if (!device.isConnected()) {
                    return;
                }
                if (isBusy()) {
                    showSyncPrompt();
                    return;
                }
                if (itemId == R.id.action_rename) {
                    showRenameDialog(device);
                } else if (itemId == R.id.action_reboot) {
                    deviceController.reboot();
                    ToastUtil.showToast(R.string.reboot);
                } else if (itemId == R.id.action_shutdown) {
                    deviceController.shutdown();
                    ToastUtil.showToast(R.string.shutdown);
                } else if (itemId == R.id.action_upgrade) {
                    startActivity(new Intent(DevicesActivity.this, FirmwareUpgradeActivity.class));
                }
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        // Dispatches on the tapped row's state. 9 asks to disconnect, 8 disconnects at once, and 0
        // does nothing. Any other state asks to switch when the current device is at 9, and
        // connects directly otherwise. For example, tapping a state 1 row while the current device
        // is at 9 opens showToggleDialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isBusy()) {
                    DeviceInfo device = adapter.getDevices().get(i);
                    if ((device.getState()) == 9) {
                        showDisconnectDialog(device);
                    } else if ((device.getState()) == 8) {
                        disconnectDevice();
                    } else if ((device.getState()) == 0) {
                        return;
                    } else if (DeviceInfoHolder.getInstance().getCurrentDevice().getState() == 9) {
                        showToggleDialog(device);
                    }else{
                        connectDevice(device);
                    }
                } else if (isBusy()) {
                    showSyncPrompt();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                DeviceInfo device = (DeviceInfo) adapterView.getAdapter().getItem(i);
                // Only state 0 rows offer deletion. loadDevicesFromDb gives that state to saved
                // devices that are not current, and updateDevice raises it to 1 once a scan sees
                // them again.
                if ((device.getState()) == 0) {
                    showDeleteDialog(device);
                }
                return true;
            }
        });
        scanView = (TextView) findViewById(R.id.tv_scan);
        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first resets the progress bar, the scan button and the scanner.
                // startScanning then posts a fresh timeout.
                stopScanning();
                startScanning();
            }
        });

    }

    @Override
    protected void loadData() {
        // db has to be set before loadDevicesFromDb reads it and before updateDevice or a rename
        // writes to it.
        db = DbFactory.createBluetoothDb(this);
        loadDevicesFromDb();
    }

    @Subscriber(tag = "DEVICE_UPGRADE")
    public void onFirmwaveUpgrade(Intent intent){
        // Sends the event through the handler, so the upgrade dialog is shown from the handler's
        // thread.
        handler.obtainMessage(9).sendToTarget();
    }

    @Subscriber(tag = "DEVICE_SYNC")
    public void onSync(Intent intent) {
        if (intent.getAction().equals("DEVICE_SYNC")) {
            String message = intent.getStringExtra("state");
            if (message.equals("begin")) {
                // Removes the disconnect-on-cancel listener left by connectDevice, so cancelling
                // the sync dialog does not drop the link.
                progressDialog.setOnCancelListener(null);
                progressDialog.setMessage(getString(R.string.sync_begin));
                progressDialog.show();
            } else if (message.equals("synchronizing")) {
                // hide keeps the dialog object, so a later "begin" event or connect can show it
                // again.
                progressDialog.hide();
            } else if (message.equals("completed")) {
                progressDialog.hide();
                DeviceInfo device = DeviceInfoHolder.getInstance().getCurrentDevice();
                if(device.getLevel()!= 0) {
                    // After a completed sync the start-up firmware prompt is tried again. It still
                    // appears only once per process.
                    checkFirmwareOnStart();
                }
            } else if (message.equals("timeout")) {
                progressDialog.hide();
            }
        }
    }

    private void stopScanning() {
        progressBar.setVisibility(View.GONE);
        scanView.setEnabled(true);
        // The UI is reset before stopScan, so the controls recover even if the scanner does
        // nothing.
        bluetooth.stopScan();
    }

    private void startScanning() {
        // On each call Bluetooth is turned on if it is off, and the connection is fetched again
        // with this activity added as its listener. An existing link has its device merged with a
        // full copy, so it shows as connected before any scan results arrive.
        if (bluetooth.isAvailable()) {
            if (!bluetooth.isEnabled()) {
                bluetooth.enableBluetooth();
            }
            ToastUtil.showToast(R.string.scanning);
            connection = bluetooth.getGattManager();
            connection.addListener(this);
            if (connection.isConnected()) {
                updateDevice(connection.getDeviceInfo(), false);
            }
            progressBar.setVisibility(View.VISIBLE);
            bluetooth.startScan();

            // Clearing before posting keeps one pending timeout. Taps at 0 s and 4 s stop the scan
            // at 14 s, not at 10 s.
            handler.removeCallbacks(scanTimeoutTask);
            handler.postDelayed(scanTimeoutTask, scanTimeout);

        } else {
            ToastUtil.showToast(R.string.bluetooth_not_supported);
        }
    }

    private void connectDevice(DeviceInfo dev) {
        progressDialog.setMessage(getString(R.string.connecting_bluetooth));
        // Making the dialog cancelable lets the user abort. Cancelling calls disconnectDevice,
        // which tears down the attempt in progress.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                disconnectDevice();
            }
        });
        progressDialog.show();
        bluetooth.stopScan();

        selectedDevice = dev;
        // An existing link is dropped before connecting, so one device is linked at a time.
        if (connection.isConnected()) {
            disconnectDevice();
        }
        connection.connect(dev);
    }

    private void disconnectDevice() {
        bluetooth.stopScan();
        connection.disconnect();
    }

    private void checkFirmwareUpdate(final DeviceInfo device) {
        // Virtual devices have no firmware to check.
        if(device.isVirtual()) {
            return;
        }
        FirmwarePresenter presenter = new FirmwarePresenter(this, new FirmwareCallback() {
            @Override
            public void onCheckFailed() {
            }

            @Override
            public void onFirmwareLoaded(FirmwareEntity entity) {
                // indexOf uses DeviceInfo equality, so the matching list entry takes the server
                // version even if it is a different object. The list is redrawn only when that
                // version counts as newer.
                int index = adapter.getDevices().indexOf(device);
                if (index >= 0) {
                    DeviceInfo item = adapter.getDevices().get(index);
                    item.setNewVersion(entity.Firmware_Software_Version, entity.Firmware_Software_SubVersion);
                    if (item.isNewVersion()) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        presenter.checkFirmwareUpdate(device.getFirmwareVersion(), device.getDeviceType());
    }

    // isName: for a known device only name, address and RSSI are refreshed unless it is connected
    private void updateDevice(DeviceInfo dev, boolean isName) {
        // Null updates are ignored, so callbacks may pass a missing device.
        if (dev == null) {
            return;
        }
        // Swaps in the holder's own instance when it is equal, so the map, the list and the holder
        // share one object for the current device.
        if (DeviceInfoHolder.getInstance().getCurrentDevice().equals(dev)) {
            dev = DeviceInfoHolder.getInstance().getCurrentDevice();
        }
        String addr = dev.getAddress();
        // A new address adds the same object to both the map and the list, so both collections
        // stay in step.
        if (!deviceMap.containsKey(addr)) {
            deviceMap.put(addr, dev);
            adapter.getDevices().add(dev);
        } else {
            DeviceInfo tdev = deviceMap.get(addr);
            if (isName) {
                tdev.setName(dev.getName());
                tdev.setAddress(dev.getAddress());
                tdev.setRSSI(dev.getRSSI());
                if (dev.isConnected()) {
                    tdev.copyFrom(dev);
                }
            } else {
                tdev.copyFrom(dev);
            }
            // Raises states below 1 to 1. For example, a saved row loaded at 0 and then seen in a
            // scan moves to 1 and can no longer be deleted by a long press.
            if (1 > tdev.getState()) {
                tdev.setState(1);
            }
        }
        // State 9 starts a sync when a controller exists and nothing is busy. It then deletes and
        // saves again by address, leaving one stored row for each address.
        if ((dev.getState()) == 9) {
            if (deviceController != null) {
                if (!isBusy()) {
                    deviceController.startSync();
                }
            }
            try {
                db.deleteByWhere(DeviceInfo.class, "address='"+dev.getAddress()+"'");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.save(dev);
            } catch (Exception e) {
            }
        }
        sortDevices(dev);
        adapter.notifyDataSetChanged();
    }

    private void sortDevices(DeviceInfo select) {

        // Sorts the whole adapter list in place with StateComparator. Callers then notify the
        // adapter.
        Collections.sort(adapter.getDevices(), new StateComparator());
    }

    @Override
    public synchronized void onDeviceFound(DeviceInfo dev, AdvertisementData advData) {
        // Scan results without an address are dropped, since the address is the map key. The rest
        // go to the handler with arg1 0 for a name-only merge.
        if (Validator.isEmpty(dev.getAddress())) {
            return;
        }
        handler.obtainMessage(1, 0, 0, dev).sendToTarget();
    }

    @Override
    public void onScanStopped(int timeout) {
        // Resets the same controls as stopScanning without calling stopScan, since the scanner has
        // already stopped.
        progressBar.setVisibility(View.GONE);
        scanView.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProtocolReady(DeviceController protocol) {
        // A null controller or a paused connection leaves the current controller and listeners in
        // place.
        if(protocol ==null) {
            return;
        }
        if (connection.isPaused()) {
            return;
        }
        // Runs before deviceController is replaced, so any sync started inside updateDevice goes
        // through the earlier controller, if there is one.
        updateDevice(connection.getDeviceInfo(), false);
        deviceController = protocol;
        // Listeners are attached to the new controller before the firmware and battery checks, so
        // their replies reach this activity.
        deviceController.addDataListener(deviceListener);
        deviceController.addUpgradeListener(controllerListener);
        checkFirmwareUpdate(DeviceInfoHolder.getInstance().getCurrentDevice());
        DeviceInfo device = DeviceInfoHolder.getInstance().getCurrentDevice();
        updateBatteryLevel(device);
    }

    @Override
    public void onConnected(DeviceInfo dev) {
        // Connection callbacks only post messages. The list and the dialog are changed by the
        // handler.
        handler.obtainMessage(0, dev).sendToTarget();
    }

    @Override
    public void onConnecting(DeviceInfo dev) {
        handler.obtainMessage(3, dev).sendToTarget();
    }

    @Override
    public void onConnectFailed(DeviceInfo dev) {
        // Failures and disconnects both send arg1 1, so the device's full state, including its new
        // state value, is copied into the list entry.
        handler.obtainMessage(1, 1, 0, dev).sendToTarget();
    }

    @Override
    public void onDisconnected(DeviceInfo dev) {
    }

    @Override
    public void onDisconnect(DeviceInfo dev) {
        handler.obtainMessage(1, 1, 0, dev).sendToTarget();
    }

    @Override
    protected void onDestroy() {
        // Everything registered in onCreate, startScanning and onServiceBound is removed here. The
        // null checks cover a service that never bound.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(scanTimeoutTask);
        // Null checks are needed because bluetooth is assigned only in onServiceBound.
        if(bluetooth!=null) {
            bluetooth.removeScanCallback(this);
        }
        if(bluetooth!=null&&bluetooth.getGattManager()!=null) {
            bluetooth.getGattManager().removeListener(this);
        }
        if (deviceController != null) {
            deviceController.removeDataListener(deviceListener);
            deviceController.removeUpgradeListener(controllerListener);

        }
        progressDialog.dismiss();
    }

    private void loadDevicesFromDb() {
        try {
            List<DeviceInfo> list = db.findAll(DeviceInfo.class);
            if (list != null) {
                Iterator<DeviceInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    DeviceInfo dev = iterator.next();
                    // Virtual devices are removed from the list, so they never appear or enter
                    // deviceMap.
                    if(dev.isVirtual()) {
                        iterator.remove();
                        continue;
                    }
                    // The current device takes its live state from the holder. Every other saved
                    // device starts at state 0 until a scan or connection updates it.
                    if(dev.equals(DeviceInfoHolder.getInstance().getCurrentDevice())) {
                        dev.copyFrom(DeviceInfoHolder.getInstance().getCurrentDevice());
                    } else {
                        dev.setState(0);
                    }
                    deviceMap.put(dev.getAddress(), dev);
                }
                // An empty table leaves the adapter contents untouched.
                if (list.size() <= 0) {
                    return;
                }
                Collections.sort(list, new StateComparator());
                adapter.getDevices().clear();
                adapter.getDevices().addAll(list);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onServiceBound(Service service) {
        super.onServiceBound(service);
        sportService = (SportService) service;
        bluetooth = SportService.getDeviceManager();
        bluetooth.addScanCallback(this);
        connection = bluetooth.getGattManager();
        if(connection!=null) {
            deviceController = connection.getProtocol();
            if (deviceController != null) {
                deviceController.addDataListener(deviceListener);
                deviceController.addUpgradeListener(controllerListener);
                checkFirmwareUpdate(DeviceInfoHolder.getInstance().getCurrentDevice());
            }
        }
        startScanning();
    }


    private boolean isBusy() {
        // Reported as busy while the connection's watchdog is active, which callers treat as a
        // sync in progress. Returns false before the service binds.
        return connection != null && connection.isWatchdogActive();
    }

    // Orders devices by state, highest first
    class StateComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            DeviceInfo l1 = (DeviceInfo) o1;
            DeviceInfo l2 = (DeviceInfo) o2;
            // Sorts in descending order. For states 9 and 1, 1 - 9 = -8, so the state 9 device
            // comes first.
            return l2.getState() - l1.getState();
        }
    }

    private void showDisconnectDialog(final DeviceInfo device) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // isBusy is checked again on confirm, because a sync may have started
                        // while the dialog was open.
                        if (isBusy()) {
                            showSyncPrompt();
                        } else {
                            disconnectDevice();
                        }
                        dialog.dismiss();
                    }
                }).build();
        dialog.setContent(String.format(getString(R.string.disconnect_bluetooth_confirm_with_device_name), device.getName()));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    private void showFirmwareUpgradeDialog() {
        // Closes any sync or connect progress first, so the two dialogs don't overlap.
        progressDialog.dismiss();
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startActivity(new Intent(DevicesActivity.this, FirmwareUpgradeActivity.class));
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }
                }).build();
        dialog.setContent(getString(R.string.firmware_upgrade));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    private void showSyncPrompt() {
        ToastUtil.showToast(R.string.sync_process_prompt);
    }

    private void showRenameDialog(final DeviceInfo device) {

        // The new name is only sent here. The list and database change later, when onRenameResult reports
        // 0.
        new MaterialDialog.Builder(this).title(R.string.device_name).inputMaxLength(16)
                .input(getString(R.string.device_name), device.getName(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!Validator.isEmpty(input.toString())) {
                            selectedDevice = device;
                            pendingDeviceName = input.toString();
                            deviceController.setDeviceName(input.toString());
                            ToastUtil.showToast(R.string.set_device_name);
                        } else {
                            ToastUtil.showToast(R.string.device_name_required);
                        }
                    }
                }).show();

    }

    private void updateBatteryLevel(DeviceInfo device) {
        // One battery value is copied into the connection's device info, the equal list entry and
        // selectedDevice, so every copy shows the same percentage.
        int value = device.getBatteryPercent();
        if (connection != null && connection.isConnected()) {
            connection.getDeviceInfo().setBatteryPercent(value);
        }
        int index = adapter.getDevices().indexOf(device);
        if (index >= 0) {
            adapter.getDevices().get(index).setBatteryPercent(value);
            adapter.notifyDataSetChanged();
        }
        if (selectedDevice != null) {
            selectedDevice.setBatteryPercent(value);
        }
    }

    private void showDeleteDialog(final DeviceInfo device) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Deletion happens only on the positive button. Cancel just closes the
                        // dialog.
                        deleteDevice(device);
                    }
                }).build();
        dialog.setContent(getString(R.string.device_delete_text));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    private void deleteDevice(final DeviceInfo device) {
        // A database failure is caught and printed, so the map and list keep the device if the
        // delete throws.
        try {
            // Removes the row by id, the entry from the list and its address key from deviceMap.
            db.deleteById(DeviceInfo.class, device.getId());
            deviceMap.remove(device.getAddress());
            adapter.getDevices().remove(device);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToggleDialog(final DeviceInfo device) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // isBusy is checked again on confirm. connectDevice drops the current link
                        // before it connects the chosen device.
                        if (isBusy()) {
                            showSyncPrompt();
                        } else {
                            connectDevice(device);
                        }
                        dialog.dismiss();
                    }
                }).build();
        dialog.setContent(String.format(getString(R.string.toggle_bluetooth_confirm_with_device_name), device.getName()));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    private void checkFirmwareOnStart() {
        // Skipped while busy. The static flag is set after the dialog is shown, so later calls in
        // the same process do nothing.
        if (!isBusy()) {
            DeviceInfo device = DeviceInfoHolder.getInstance().getCurrentDevice();
            if (device.isNewVersion() && !firmwareNotified) {
                showUpgradeDialog(device.getNewVersion());
                firmwareNotified = true;
            }
        }
    }

    public void showUpgradeDialog(String newVersion) {
        com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.firmware_upgrade_text));
        // The show listener casts the shown dialog to MaterialDialog so the title, content and
        // buttons can be recolored.
        builder.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.google_red));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.colorText));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
        });
        // Not cancelable, so only OK, which opens the upgrade screen, or Cancel, which has a null
        // listener and only closes the dialog, can dismiss it.
        builder.setCancelable(false);
        builder.setMessage(String.format(getString(R.string.app_upgrade_newversion), newVersion))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(DevicesActivity.this, FirmwareUpgradeActivity.class));
                    }

                }).setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
