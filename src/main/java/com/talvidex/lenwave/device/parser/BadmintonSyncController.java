package com.talvidex.lenwave.device.parser;

import android.content.Intent;

import com.talvidex.lenwave.device.DeviceController;
import com.talvidex.lenwave.device.DeviceEventWrapper;

import org.simple.eventbus.Subscriber;

/**
 * Follows the history sync that SyncNotificationService posts as "DEVICE_SYNC" events and hands
 * each step to the DeviceEventWrapper listener. The bus registration is made by the base
 * constructor; release() ends it.
 */
public class BadmintonSyncController extends DeviceEventWrapper {

    public BadmintonSyncController(DeviceController controller) {
        super(controller);
    }

    @Subscriber(tag = "DEVICE_SYNC")
    public void onSync(Intent intent) {
        String state = intent.getStringExtra("state");
        if ("begin".equals(state)) {
            notifyBegin();
        } else if ("synchronizing".equals(state)) {
            // Inning and generation events carry "totalInning"; history-data events carry the
            // inning count in "total" and the position in "progress".
            if (intent.hasExtra("totalInning")) {
                notifyInning(intent.getIntExtra("inning", 0), intent.getIntExtra("totalInning", 0));
            } else {
                notifyProgress(intent.getIntExtra("progress", 0), intent.getIntExtra("total", 0), null);
            }
        } else if ("completed".equals(state)) {
            notifyCompleted();
        } else if ("timeout".equals(state)) {
            notifyTimeout();
        }
    }
}
