/*
 * Runs a history sync session obtained from the device controller and mirrors each session event
 * in two ways. Each event posts an Intent on the default EventBus under the tag DEVICE_SYNC, and
 * it rewrites one status-bar notification in place. The session callback also stores the latest
 * state in syncState, which isSynchronizing and isFinished read. It sums records and beats for the
 * closing notification. startSync must run first, because it creates the session that restartSync
 * later starts.
 */
package com.talvidex.lenwave.device;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.device.bean.GenerationActionBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;
import com.talvidex.lenwave.device.bean.HistoryRopeSkippingDataBean;

import org.simple.eventbus.EventBus;

public class SyncNotificationService extends ContextWrapper {

    /**
     * Every notify call uses this one id, so each update replaces the previous notification
     * instead of adding another.
     */
    private final int notificationId = 1929282;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    private BleConnectionManager deviceContext;
    private DeviceController controller;
    private DeviceSession session;


    /**
     * Holds begin, synchronizing, completed or timeout, and stays null until the first session
     * event.
     */
    private String syncState;
    /** Beats and records of the synced history data, for the notification at the end. */
    private int syncedCount, recordCount;

    /**
     * The builder is configured once here. Later updates change only its text, title, progress and
     * ongoing flag before rebuilding it.
     */
    public SyncNotificationService(BleConnectionManager ctx){
        super(ctx);

        deviceContext = ctx;
        controller = deviceContext.getProtocol();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationBuilder = new NotificationCompat.Builder(this);

        notificationBuilder.setContentTitle(getString(R.string.sync_history))
                .setContentIntent(createPendingIntent(16))
                .setTicker(getString(R.string.sync_history))
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.applogo);
    }

    private PendingIntent createPendingIntent(int flags){
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }

    public boolean isSynchronizing(){
        return "synchronizing".equals(syncState);
    }

    public boolean isFinished(){
        return "completed".equals(syncState) || "timeout".equals(syncState);
    }

    /**
     * Does nothing when there is no controller. Otherwise the session from createTransport
     * replaces any earlier one, so restartSync acts on the newest session.
     */
    public void startSync(){
        if(this.controller == null){
            return;
        }

        session = controller.createTransport();

        //register session callback

        session.setCallback(new DeviceSession.SyncCallback() {
            @Override
            public void onBegin() {
                Intent intent = new Intent();
                intent.putExtra("state", syncState = "begin");
                intent.setAction("DEVICE_SYNC");
                EventBus.getDefault().post(intent, "DEVICE_SYNC");
            }

            @Override
            public void onHistoryData(int total, int inning, HistoryDataBean data) {
                Intent intent = new Intent();
                // In this event the total extra is the record count and progress is the record
                // index, while onInning and onGeneration reuse total for seconds.
                intent.putExtra("state", syncState = "synchronizing");
                intent.putExtra("data", data);
                intent.putExtra("total", total);
                intent.putExtra("progress", inning);
                intent.putExtra("newInning", true);
                intent.setAction("DEVICE_SYNC");
                if(data instanceof HistoryRopeSkippingDataBean) {
                    Logger.d("InningSet bef", data.toString());
                }
                EventBus.getDefault().post(intent, "DEVICE_SYNC");

                // Runs after the post: data.counts goes into the beat sum and each call adds one
                // record. Both values are only ever added to, so they sum over every session this
                // instance runs.
                syncedCount += data.counts;
                recordCount++;
                // The bar's max is the record total and its progress is the index, so record 3 of
                // 10 shows 3/10 and a bar filled to 3 of 10.
                updateNotification(total, inning, total, inning);
            }

            @Override
            public void onInning(int total, int inning, int seconds) {
                Intent intent = new Intent();
                intent.putExtra("state", syncState = "synchronizing");
                intent.putExtra("totalInning", total);
                intent.putExtra("inning", inning);
                intent.putExtra("total", seconds);
                intent.putExtra("newInning", true);
                intent.setAction("DEVICE_SYNC");
                EventBus.getDefault().post(intent, "DEVICE_SYNC");

                // Progress 0 empties the bar when a new inning starts.
                updateNotification(total, inning, seconds, 0);
            }

            @Override
            public void onGeneration(int total, int inning, int seconds, int percent, GenerationActionBean data) {
                Intent intent = new Intent();
                intent.putExtra("state", syncState = "synchronizing");
                intent.putExtra("totalInning", total);
                intent.putExtra("inning", inning);
                intent.putExtra("total", seconds);
                intent.putExtra("progress", percent);
                intent.putExtra("generationActionBean", data);
                // Sets generationData instead of newInning, and progress carries the percent here.
                intent.putExtra("generationData", true);
                intent.setAction("DEVICE_SYNC");
                EventBus.getDefault().post(intent, "DEVICE_SYNC");

                updateNotification(total, inning, seconds, percent);
            }

            @Override
            public void onCompleted() {

                Intent intent = new Intent();
                intent.putExtra("state", syncState = "completed");
                intent.setAction("DEVICE_SYNC");

                Logger.d("Sync-onCompleted", "onCompleted");

                EventBus.getDefault().post(intent, "DEVICE_SYNC");

                Logger.d("Sync-onCompleted", "onCompleted2");

                // The state Intent goes out for every device, but the final notification is
                // rewritten only for devices that are not early ones. For early devices the
                // notification keeps its last progress and stays ongoing.
                if(!DeviceInfoHolder.getInstance().getCurrentDevice().isEarlyDevice()) {
                    onSyncCompleted();
                }
            }

            @Override
            public void onTimeout() {
                Intent intent = new Intent();
                intent.putExtra("state", syncState = "timeout");
                intent.setAction("DEVICE_SYNC");

                EventBus.getDefault().post(intent, "DEVICE_SYNC");

                if(!DeviceInfoHolder.getInstance().getCurrentDevice().isEarlyDevice()) {
                    onSyncTimeout();
                }
            }
        });

        session.setProgressCallback(new DeviceSession.ProgressCallback() {
            @Override
            public void onProgress(int percent) {
            }
        });

        session.stop();
    }

    /**
     * Has no effect before startSync, while session is still null.
     */
    public void restartSync(int total){
        if(session != null){
            session.start();
        }
    }


    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Group (or record) inning of total; the bar: percent of seconds.
     */
    private void updateNotification(int total, int inning, int seconds, int percent){
        notificationBuilder.setContentText(inning + "/" + total)
                .setProgress(seconds, percent, false);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private void onSyncCompleted(){
        // The format string receives the beat sum first and the record count second.
        notificationBuilder.setContentText(String.format(getString(R.string.sync_completed_stats), syncedCount, recordCount));
        showEnd(getString(R.string.sync_completed));
    }

    /**
     * The text keeps the last progress (records or groups received).
     */
    private void onSyncTimeout(){
        showEnd(getString(R.string.sync_timeout));
    }

    /**
     * A max of zero with indeterminate false removes the bar. Clearing ongoing lets the user
     * dismiss the notification, and autoCancel set in the constructor also clears it on tap.
     */
    private void showEnd(String title){
        notificationBuilder.setContentTitle(title)
                .setProgress(0, 0, false)
                .setOngoing(false);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }



}
