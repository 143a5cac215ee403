/*
 * Handles the pedometer alarm broadcast that PedometerService first books for 22:00, and keeps the
 * chain going itself. At hour 22 it uploads the day's entity, built from the service's static
 * state, and books a second alarm for 23:59 the same day. At hour 23 it uploads again only if
 * steps fell in the last two hours, then books 22:00 the next day. A broadcast in any other hour
 * does nothing and books nothing, which ends the chain.
 */
package com.talvidex.lenwave.pedometer;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.presenter.PedometerUploadPresenter;
import com.talvidex.lenwave.views.callback.MessageCallback;

import java.util.Calendar;
import java.util.List;

public class PedometerReceiver extends BroadcastReceiver {

    private PedometerUploadPresenter uploadPresenter;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.talvidex.lenwave.pedometer.RECEIVER")) {
            PedometerEntity entity = PedometerService.buildEntity();

            if (entity != null) {
                Calendar calendar = Calendar.getInstance();
                // Only the hour of the moment of delivery matters, so a late delivery at 22:30
                // still takes the evening branch.
                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                if (hour == 22) {
                    // 晚上10点，当天数据上传
                    uploadEntity(context, entity);

                    // 安排23:59分的保存
                    scheduleEndOfDayAlarm(context);


                } else if (hour == 23) {
                    // The list wraps the service's 24 hourly buckets, so the last two elements are
                    // hours 23 and 22. For example, buckets ending [0, 35] upload, while [0, 0]
                    // skip because no steps came after the 22:00 upload.
                    List<Integer> data = entity.data;
                    if (data != null) {
                        // A list shorter than two elements makes the second lookup throw. The
                        // empty catch swallows that, so only the upload is skipped and the
                        // next-day alarm is still booked.
                        try {
                            // 最后两个小时内有步数才上传
                            if (data.size() > 0 && (data.get(data.size() - 1) > 0
                                    || data.get(data.size() - 2) > 0)) {
                                uploadEntity(context, entity);
                            }
                        } catch (Exception e) {

                        }
                    }

                    // 安排第二天22点钟的上传
                    scheduleNextDayAlarm(context);
                }
            }
        }
    }

    /**
     * Uses the same action and request code 0 as PedometerService.scheduleDailyAlarm, so the
     * PendingIntents match and each setExact replaces the pending pedometer alarm instead of
     * adding another.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void scheduleAlarm(Context context, long timeInMilis) {
        Intent intent = new Intent();
        intent.setAction("com.talvidex.lenwave.pedometer.RECEIVER");
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilis, operation);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void uploadEntity(Context context, PedometerEntity entity) {
        // A new presenter is made for each upload and kept in the field. Both callbacks are empty,
        // so the result of the upload is ignored here.
        uploadPresenter = new PedometerUploadPresenter(context, new MessageCallback() {
            @Override
            public void onUploaded() {

            }

            @Override
            public void onError(String message) {

            }
        });

        uploadPresenter.uploadPedometer(entity);
    }

    /**
     * 安排第二天22点钟的上传
     */
    private void scheduleNextDayAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Adding 24 hours first moves to the following day. For example, a firing at 23:59 on day
        // D gives 23:59 on D+1, then 22:00:00 on D+1. Milliseconds are kept from the current time.
        calendar.add(Calendar.HOUR, 24);
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        scheduleAlarm(context, calendar.getTimeInMillis());
    }

    /**
     * 安排23:59分的保存
     */
    private void scheduleEndOfDayAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Same-day 23:59:00. This is reached only from the hour-22 branch, so the time is still
        // ahead.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);

        scheduleAlarm(context, calendar.getTimeInMillis());
    }
}
