/*
 * Retries a lost connection up to three times on a timer. start schedules the first attempt after
 * 3 s; each attempt resets and reopens the current connection through BleConnectionManager and
 * schedules the next check 25 s later. Once the limit is reached, the next timer calls onGiveUp;
 * stop cancels pending messages and blocks further attempts. For example, started at 0 s and never
 * stopped, it tries at 3 s, 28 s and 53 s and gives up at 78 s.
 */
package com.talvidex.lenwave.device;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.talvidex.lenwave.core.Logger;

/**
 * 重连管理器, 最多重连3次，仍失败则通知回调
 */
public class ReconnectManager extends ContextWrapper {
    private final int maxAttempts = 3;
    private int attemptCount;
    private String tag = ReconnectManager.class.getSimpleName();
    private BleConnectionManager gattManager;
    private boolean stopped;
    private Handler handler;
    private ReconnectCallback callback;

    public ReconnectManager(BleConnectionManager gattManager) {
        super(gattManager);
        // Created without a looper argument, so messages are handled on the thread that constructs
        // this object; messages 1 and 2 lead to the same attempt.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (stopped) {
                    return;
                }
                if (msg.what == 1) {
                    attemptReconnect();
                } else if (msg.what == 2) {
                    attemptReconnect();
                }
            }
        };
        this.gattManager = gattManager;
    }

    public void start() {
        attemptCount = 0;
        stopped = false;
        handler.sendMessageDelayed(handler.obtainMessage(1), 3000);
    }

    public void setCallback(ReconnectCallback callback) {
        this.callback = callback;
    }

    public void stop() {
        stopped = true;
        // Pushing the count past the limit, together with the stopped flag, keeps any message
        // still in flight from reconnecting.
        attemptCount = maxAttempts + 1;
        handler.removeMessages(1);
        handler.removeMessages(2);
        Logger.debug(tag, "重连关闭");
    }

    private synchronized void attemptReconnect() {
        if (stopped) {
            return;
        }
        if (attemptCount >= maxAttempts) {
            if (callback != null) {
                callback.onGiveUp();
            }
            return;
        }
        ++attemptCount;
        Logger.debug(tag, "第" + attemptCount + "次连接蓝牙");
        gattManager.resetConnection();
        gattManager.reconnectCurrent();
        handler.sendMessageDelayed(handler.obtainMessage(2), 25000);
    }

    public interface ReconnectCallback {
        void onGiveUp();
    }
}
