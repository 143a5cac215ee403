/*
 * Finds nearby Bluetooth LE devices through the BluetoothAdapter.startLeScan API. Each
 * advertisement becomes a DeviceInfo, which is passed with the parsed AdvertisementData to every
 * registered ScanCallback. A scan runs until stopScan is called or a delayed handler message ends
 * it (15000 ms by default), and stopping notifies the same callbacks with a reason code: 0 for a
 * manual stop, 2 for the timeout. An optional ScanFilter, kept for the length of the scan, decides
 * which results pass, first against parsed advertisement fields and then against raw record bytes.
 * Separately, a broadcast receiver registered at construction forwards adapter on/off changes to
 * ScanStateListeners, and the scanner also owns the BleConnectionManager.
 */
package com.talvidex.lenwave.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.util.HexFormatter;
import com.talvidex.lenwave.utils.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 扫描器
 * 可以扫描任意附近的蓝牙设备
 */
public class BluetoothScanner extends ContextWrapper {
    /**
     * Context passed to the constructor; used to reach the system Bluetooth service and the
     * package manager.
     */
    private Context context;
    /**
     * getInstance creates the instance lazily from the application context, but the constructor
     * overwrites it, so the most recently constructed scanner is the one returned.
     */
    private static BluetoothScanner instance;
    private static final String TAG = "g";
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Stays null when there is no adapter or the device lacks Bluetooth LE support, so callers of
     * getGattManager must handle null.
     */
    private BleConnectionManager gattManager;
    /**
     * Wrapped in a synchronized list because adds and removes can arrive while results are being
     * delivered; the notify loops iterate a copy.
     */
    private List<ScanCallback> scanCallbacks; //扫描回调列表
    private List<ScanStateListener> stateListeners; //蓝牙状态变化监听器
    /**
     * True from startFilteredTimedScan until stopScanWithResult runs; it keeps a second stop from
     * sending duplicate stop notifications.
     */
    private boolean scanning;
    private StateReceiver stateReceiver;
    /**
     * Replaced at every scan start, so the filter passed last applies to all results until the
     * next start; null lets every result through.
     */
    private ScanFilter scanFilter;

    public static BluetoothScanner getInstance() {
        if (instance == null) {
            instance = new BluetoothScanner(SportApplication.getInstance());
        }
        return instance;
    }

    /**
     * The field initializers for the timeout handler and the LE callback run after super(ctx) and
     * before this body, so both exist before initAdapter and the receiver registration.
     */
    public BluetoothScanner(Context ctx) {
        super(ctx);
        instance = this;
        context = ctx;
        scanCallbacks = Collections.synchronizedList(new ArrayList<>());
        stateListeners = new ArrayList<>();
        initAdapter();
        registerStateReceiver();
    }

    /**
     * 设备扫描器初始化
     */
    public void initAdapter() {
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Without an adapter or the LE feature the method returns early and gattManager stays
        // null, while isAvailable still reports only whether an adapter exists.
        if (bluetoothAdapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        gattManager = new BleConnectionManager(this);
    }

    /**
     * 是否有蓝牙设备
     * @return 结果
     */
    public boolean isAvailable() {
        return bluetoothAdapter != null;
    }

    /**
     * 判断蓝牙打开
     * 
     * @return
     */
    public boolean isEnabled() {
        // Any exception, including one from a null adapter, is caught and reported as disabled.
        try {
            if (!bluetoothAdapter.isEnabled()) {
                if(!bluetoothAdapter.isEnabled()){
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 打开蓝牙设备
     */
    public void enableBluetooth() {
        // Failures from enabling the adapter are swallowed; callers learn of the change only
        // through the state receiver's onBluetoothOn.
        try {
            bluetoothAdapter.enable();
        } catch (Exception e) {
        }
    }

    /**
     * 开始扫描
     */
    public synchronized void startScan() {
        // Unfiltered scan with the default 15000 ms timeout.
        startTimedScan(15000);
    }

    /**
     * 开始有时段要求的扫描
     * @param milliSeconds 时间
     */
    public synchronized void startTimedScan(int milliSeconds) {
        startFilteredTimedScan(null, milliSeconds);
    }

    /**
     * 开始有过滤要求的扫描
     * @param filter 要求
     */
    public synchronized void startFilteredScan(ScanFilter filter) {
        startFilteredTimedScan(filter, 15000);
    }

    /**
     * 开始有过滤和时间要求的扫描
     * @param filter 过滤要求
     * @param milliSeconds 时间
     */
    public synchronized void startFilteredTimedScan(final ScanFilter filter, final int milliSeconds) {
        scanFilter = filter;
        // Clears a timeout pending from an earlier scan, so a restart during a scan gets a full
        // new window instead of being cut short by the old message.
        timeoutHandler.removeMessages(1);
        scanning = true;
        bluetoothAdapter.startLeScan(leScanCallback);
        // A duration of zero or less schedules no timeout, so the scan lasts until stopScan is
        // called.
        if (milliSeconds > 0) {
            timeoutHandler.sendEmptyMessageDelayed(1, milliSeconds);
        }
    }

    /**
     * 主动停止扫描
     */
    public synchronized void stopScan() {
        stopScanWithResult(0);
    }

    /**
     * 带结果的停止扫描
     * @param reason 原因
     */
    public synchronized void stopScanWithResult(int reason) {
        // Only the first stop after a start does anything; later calls are ignored, including a
        // timeout that races a manual stop.
        if (scanning) {
            scanning = false;
            timeoutHandler.removeMessages(1);
            bluetoothAdapter.stopLeScan(leScanCallback);
            // Iterates a snapshot so a callback can remove itself inside onScanStopped without
            // disturbing the loop; each callback's exception is swallowed so the rest still run.
            for (ScanCallback callback : new ArrayList<>(scanCallbacks)) {
                try {
                    callback.onScanStopped(reason);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 是否正在扫描
     * @return
     */
    public boolean isScanning() {
        return scanning;
    }

    /**
     * 获取蓝牙适配器对象
     * @return
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * True while a history sync of the connected device is running.
     */
    public boolean isRunning() {
        // The null check keeps this false when LE is unsupported and no connection manager exists.
        return getGattManager() != null && getGattManager().isWatchdogActive();
    }

    /**
     * 获取连接管理器对象
     * @return
     */
    public BleConnectionManager getGattManager() {
        return gattManager;
    }

    /**
     * 添加回调接口
     * @param callback
     */
    public void addScanCallback(ScanCallback callback) {
        // Null callbacks are ignored; a callback added twice receives each event twice.
        if (callback != null) {
            scanCallbacks.add(callback);
        }
    }

    /**
     * 删除回调接口
     * @param callback
     */
    public void removeScanCallback(ScanCallback callback) {
        try {
            scanCallbacks.remove(callback);
        } catch (Exception e) {
        }
    }

    /**
     * 一个消息处理器用于扫描超时处理
     */
    private Handler timeoutHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs the scanner,
        // so timeouts are handled on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 is ever sent; the scanning check turns a late timeout after a manual
            // stop into a no-op, and reason 2 tells callbacks the scan ended by timeout.
            if (scanning) {
                stopScanWithResult(2);
            }
        }
    };

    /**
     * 扫描到了设备回调函数，扫描到设备后的处理
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The name falls back in three steps: the device's own name, then the advertised local
            // name, then a fixed name chosen by the advertised flagsA value; an unknown type
            // yields an empty name.
            String name = device.getName();
            AdvertisementData bd = AdvertisementData.parse(scanRecord);

            // Results without an address are dropped before any DeviceInfo is built.
            if(Validator.isEmpty(device.getAddress())) return;

            //名称为空时从广播数据中取名称
            if(Validator.isEmpty(device.getName())){
                name = bd.localName;
                if(Validator.isEmpty(name))
                    name = getDeviceTypeName(bd.flagsA);
            }
            Logger.debug("Scan", "Device:" + name);
            DeviceInfo di = new DeviceInfo();
            di.setName(name.trim());
            di.setAddress(device.getAddress());
            // Every result gets state 1 and the RSSI of this advertisement.
            di.setState(1);
            di.setRSSI(rssi);
            // With a filter, a result passes through matchesFilter on the parsed advertisement or,
            // failing that, through matchesRawAdvertisement on the raw bytes; without a filter
            // every result is delivered.
            if (scanFilter != null) {
                if (matchesFilter(di, bd)) {
                    if(bd!=null){
                        di.setRequiredAuthorization(0);
                        // Device type and level are copied from the advertisement only when its
                        // minConnInterval equals the filter's device type; otherwise they are not
                        // set here.
                        if(scanFilter.getDeviceType() == bd.minConnInterval){
                            di.setDeviceType(bd.flagsA);
                            di.setLevel(bd.flagsB);
                        }
                    }
                    notifyDeviceFound(di, bd);
                } else if (matchesRawAdvertisement(di, scanRecord)) {
                    // A match on the raw record sets both device type and level to 2 instead of
                    // reading them from the advertisement.
                    di.setDeviceType(2);
                    di.setLevel(2);
                    notifyDeviceFound(di, bd);
                }
            } else {
                notifyDeviceFound(di, bd);
            }
        }

    };

    /**
     * 通知已发现设备
     * @param di 设备信息
     * @param ad 广播体信息
     */
    private void notifyDeviceFound(DeviceInfo di, AdvertisementData ad) {
        // Uses the same snapshot-and-swallow pattern as the stop notification, so one failing
        // callback does not stop delivery to the others.
        for (ScanCallback callback : new ArrayList<>(scanCallbacks)) {
            try {
                callback.onDeviceFound(di, ad);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 是否匹配过滤器
     * @param di 设备信息
     * @param ad 广播体信息
     * @return 匹配结果
     */
    private boolean matchesFilter(DeviceInfo di, AdvertisementData ad) {
        if (scanFilter == null) {
            return false;
        }
        // A case-insensitive name match accepts the device at once, before any numeric checks.
        if (!TextUtils.isEmpty(scanFilter.getDeviceName()) && scanFilter.getDeviceName().equalsIgnoreCase(di.getName())) {
            return true;
        }
        if (!TextUtils.isEmpty(scanFilter.getAddress()) && scanFilter.getAddress().equalsIgnoreCase(di.getName())) {
            return true;
        }
        // Each numeric criterion is skipped when it is 0: device type is checked against
        // minConnInterval, level against maxConnInterval and minType against flagsA, and maxLevel
        // is an upper bound on flagsB. For example, deviceType 3, level 0, minType 0 and maxLevel
        // 5 accept an advertisement with minConnInterval 3 and flagsB 4 and reject one with flagsB
        // 6.
        if ((scanFilter.getDeviceType() == 0 || ad.minConnInterval == scanFilter.getDeviceType())) {
            if (scanFilter.getLevel() == 0 || ad.maxConnInterval == scanFilter.getLevel()) {
                if (scanFilter.getMinType() > 0 && ad.flagsA != scanFilter.getMinType()) {
                    return false;
                }
                return !(scanFilter.getMaxLevel() > 0 && scanFilter.getMaxLevel() < ad.flagsB);
            }
        }
        return false;
    }

    /**
     * 是否匹配过广播数据
     * @param di 设备信息
     * @param ad 广播体信息
     * @return
     */
    private boolean matchesRawAdvertisement(DeviceInfo di, byte[] ad) {
        if (scanFilter == null) {
            return false;
        }
        if (!TextUtils.isEmpty(scanFilter.getDeviceName()) && scanFilter.getDeviceName().equalsIgnoreCase(di.getName())) {
            return true;
        }
        if (!TextUtils.isEmpty(scanFilter.getAddress()) && scanFilter.getAddress().equalsIgnoreCase(di.getName())) {
            return true;
        }
        Logger.verbose(TAG, HexFormatter.toHexString(ad));
        // Records shorter than 15 bytes are rejected before byte 9 and the six bytes from index 10
        // are read.
        if (ad.length < 15) {
            return false;
        }
        // Byte 9 is split into two nibbles: the high nibble decides whether fixed version values
        // are set, and the low nibble must equal 1 for a match.
        int bt = (ad[9] >> 4) & 0x0f;
        int dt = ad[9] & 0x0f;
        byte[] c = new byte[6];
        System.arraycopy(ad, 10, c, 0, c.length);
        // The hex string of the six bytes from index 10 is compared, ignoring case, with the
        // device address stripped of its colons.
        String s = HexFormatter.toHexString(c);
        // These version values are written into di even when the method then returns false.
        if (bt == 0) {
            di.setFirmwareVersion(1);
            di.setSoftVersion(1);
            di.setSoftSubVersion(34);
        }
        return dt == 1 && s.equalsIgnoreCase(di.getAddress().replace(":", ""));
    }

    //----蓝牙状态处理------------------------------------------------------------------------------

    /**
     * 注册状态接收器
     */
    private void registerStateReceiver() {
        // Register for broadcasts on BluetoothAdapter state change
        stateReceiver = new StateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
    }

    /**
     * 手机的蓝牙状态变化接收器
     */
    class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra defaults to ERROR, which matches no case and is ignored,
                // as are the transitional turning-on and turning-off states.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        notifyBluetoothOff();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        notifyBluetoothOn();
                        break;
                }
            }
        }
    }

    /**
     * 添加蓝牙状态监听
     * @param listener
     */
    public void addStateListener(ScanStateListener listener) {
        // Null listeners are ignored; unlike scanCallbacks, this list is a plain ArrayList, and
        // the notify loops iterate it directly rather than a copy.
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(ScanStateListener listener) {
        if (listener != null) {
            try {
                stateListeners.remove(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ScanStateListener {
        void onBluetoothOn();    //打开蓝牙
        void onBluetoothOff();   //关闭蓝牙
    }

    private void notifyBluetoothOn() {
        // Each listener's exception is swallowed so the remaining listeners are still notified.
        for (ScanStateListener listener : stateListeners) {
            try {
                listener.onBluetoothOn();
            } catch (Exception e) {
            }
        }
    }

    private void notifyBluetoothOff() {
        for (ScanStateListener listener : stateListeners) {
            try {
                listener.onBluetoothOff();
            } catch (Exception e) {
            }
        }
    }

    public interface ScanCallback {
        void onScanStopped(int result);

        void onDeviceFound(DeviceInfo deviceInfo, AdvertisementData data);
    }

    /**
     * Maps advertised type codes 1 to 5 to fixed display names; any other value returns an empty
     * string.
     */
    private String getDeviceTypeName(int type){
        String name = "";
        switch (type) {
            case 1:
                name = "IPT Badminton";
                break;
            case 2:
                name = "IPT RopeSkipping";
                break;
            case 3:
                name = "IPT PingPong";
                break;
            case 4:
                name = "IPT Tennis";
                break;
            case 5:
                name = "IPT SpeedBall";
                break;
        }
        return name;
    }
}
