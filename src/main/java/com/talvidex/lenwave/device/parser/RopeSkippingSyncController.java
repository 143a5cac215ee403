package com.talvidex.lenwave.device.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceListenerAdapter;
import com.talvidex.lenwave.device.DeviceSession;
import com.talvidex.lenwave.device.bean.HistoryDataBean;

/**
 * 下载新设备(ffe4)历史运动数据控制器
 * <p>
 * stop() begins the sync and asks the device for it (startSync); the device answers with the number of
 * records it holds, then each record (HistoryDataBean, handed on with the count and its position), then
 * the end of the sync (see DeviceDataParser). No records held, or the device's end, completes the sync;
 * 10 s without an answer (or a request never acknowledged) times it out.
 */
public class RopeSkippingSyncController extends DeviceSession {

    private int totalCount;
    private int receivedCount;
    private long lastActivityTime;
    private boolean syncDone;
    private String logTag = RopeSkippingSyncController.class.getSimpleName();

    public RopeSkippingSyncController(Context context, DeviceController targetDevice) {
        super(context, targetDevice);
        getController().addDataListener(listener);
        getController().addHistoryListener(listener);
        getController().addFailureListener(commandTimeoutListener);
    }

    public void unregisterListeners() {
        getController().removeDataListener(listener);
        getController().removeHistoryListener(listener);
        getController().removeFailureListener(commandTimeoutListener);
    }

    @Override
    protected void onStart() {
        lastActivityTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        if (getCallback() != null) {
            getCallback().onBegin();
        }
        lastActivityTime = System.currentTimeMillis();
        getController().startSync();
        timeoutHandler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    private boolean isTimedOut() {
        return (System.currentTimeMillis() - lastActivityTime) / 1000L > 10;
    }

    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isRunning() && !syncDone) {
                if (isTimedOut()) {
                    abortSync();
                } else {
                    this.sendEmptyMessageDelayed(0, 5 * 1000);
                }
            }
        }
    };

    private DeviceListenerAdapter listener = new DeviceListenerAdapter() {

        @Override
        public void onHistoryCount(int command, int count) {
            if (command == 0x1e) {
                lastActivityTime = System.currentTimeMillis();
                totalCount = count;
                if (count == 0) {
                    finishSync();
                }
            }
        }

        @Override
        public void onHistory(HistoryDataBean history) {
            lastActivityTime = System.currentTimeMillis();
            receivedCount++;
            if (getCallback() != null) {
                getCallback().onHistoryData(totalCount, receivedCount, history);
            }
        }

        @Override
        public void onFlag(int sent) {
            finishSync();
        }
    };

    private DeviceController.FailureListener commandTimeoutListener = new DeviceController.FailureListener() {

        @Override
        public void onExhausted() {
            // 同步请求无应答则中止同步
            if (!isRunning() && !syncDone) {
                Logger.d(logTag, "Command Time Out.");
                abortSync();
            }
        }
    };

    private void finishSync() {
        if (syncDone) {
            return;
        }
        syncDone = true;
        unregisterListeners();
        if (getCallback() != null) {
            getCallback().onCompleted();
        }
    }

    private void abortSync() {
        syncDone = true;
        unregisterListeners();
        if (getCallback() != null) {
            getCallback().onTimeout();
        }
    }
}
