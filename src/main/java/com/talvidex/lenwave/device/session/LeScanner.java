/*
 * Wraps BluetoothAdapter's LE scan into timed rounds. startScan begins a scan and posts a timeout
 * message for SCAN_PERIOD (15 s); when the timeout arrives, the scan is stopped and onScanTimeout
 * is called, leaving any restart to the callback. The collecting flag gates forwarding, so results
 * that arrive after stopScan are dropped. The scanning flag keeps a second adapter scan from
 * starting, and each result is logged in hex and parsed into AdvertisementData before delivery.
 */
package com.talvidex.lenwave.device.session;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.util.HexFormatter;
import com.talvidex.lenwave.device.AdvertisementData;

/**
 * 扫描接口封装
 */
public class LeScanner extends ContextWrapper implements BluetoothAdapter.LeScanCallback {

    private boolean scanning;
    private boolean collecting;

    private static final long SCAN_PERIOD = 15000;

    private BluetoothAdapter adapter;
    private ScanCallback callback;


    /**
     * Created without a Looper, so it runs on the creating thread's looper. Every message it
     * receives is treated as the scan timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleScanTimeout();
        }
    };


    public LeScanner(Context babe, BluetoothAdapter adapter) {
        super(babe);
        this.adapter = adapter;
    }

    public void startScan() {
        // Set even when a scan is already running, so forwarding resumes without a new adapter
        // scan.
        collecting = true;

        if (!scanning) {
            scanning = true;
            adapter.startLeScan(this);
            // The scan ends after a while, so the callback hears the devices afresh when it restarts.
            handler.sendEmptyMessageDelayed(1, SCAN_PERIOD);
        }

    }

    public void stopScan() {
        collecting = false;

        // Cancels the pending timeout, so a stopped scan does not report one later.
        handler.removeMessages(1);

        if (scanning) {
            scanning = false;
            adapter.stopLeScan(this);
        }
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    private void handleScanTimeout() {
        // Stopping first clears the scanning flag, so a startScan from the callback starts a fresh
        // scan.
        stopScan();
        callback.onScanTimeout();
    }

    @Override
    public void onLeScan(BluetoothDevice device, int i, byte[] data) {
        if (collecting) {
            Logger.d("PlayCompetitiveScanner",
                    device.getName() + "-" + device.getAddress() + ", scanRecord="
                            + HexFormatter.toHexString(data));

            // The callback must be set before any scan starts.
            callback.onDeviceFound(device, AdvertisementData.parse(data));
        }

    }


    public interface ScanCallback {
        void onDeviceFound(BluetoothDevice device, AdvertisementData data);
        void onScanTimeout();
    }
}
