/*
 * Runs step counting as a sticky foreground service. onCreate posts the notification, then takes a
 * partial wake lock, registers a screen receiver and loads today's record, which seeds a
 * StepCounter with the stored totals and starts the accelerometer. stepData is set before the
 * counter starts listening, so every update handled by handleStepChanged finds a record.
 * handleStepChanged switches to a new day's record when the date changes, recomputes calories and
 * distance, saves the record, refreshes the notification and broadcasts the record. onDestroy
 * releases everything and starts the service again.
 */
package com.talvidex.lenwave.pedometer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.SplashActivity;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.StepDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.StepDataEntity;
import com.talvidex.lenwave.utils.SportUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A service that counts how many 步伐.
 */
public class StepService extends Service {

    private final int notifyId = 1;

    /**
     * Used only to cut the current time down to its day in createTodayData.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private BaseStepCounter stepCounter;

    private NotificationCompat.Builder notificationBuilder;

    private StepDataEntity stepData;

    /**
     * Day of the last handled update, compared with today in handleStepChanged to detect the
     * change to a new day.
     */
    private Date lastDate = new Date();
    private BroadcastReceiver screenReceiver;
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification();
        startTracking();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the start
        // intent is never read here.
        return START_STICKY;
    }

    /**
     * 1.显示通知（前台的服务）
     **/
    private void showForegroundNotification() {
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                13, new Intent(this, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.applogo))
                .setSmallIcon(R.drawable.icon_walking)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(false)
                .setContentIntent(pendingIntent)
                .setContentTitle(String.format(getString(R.string.format_step), 0))
                .setContentText(getString(R.string.step_sub_title));

        // refreshNotification reuses id 1, so later updates replace this notification instead of
        // adding a second one.
        startForeground(1, notificationBuilder.build());
    }

    /**
     * 2.获取计步
     **/
    private void startTracking() {
        acquireWakeLock(this);
        registerScreenReceiver();
        loadTodayData();
    }

    /**
     * Each call drops any existing lock and acquires a fresh partial wake lock, which keeps the
     * CPU running while the screen is off; it runs at start and on each screen-off broadcast.
     */
    synchronized private PowerManager.WakeLock acquireWakeLock(Context context) {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StepService.class.getName());
            wakeLock.acquire();
        }
        return (wakeLock);
    }

    /**
     * 加载今天的步伐数据
     **/
    private void loadTodayData() {
        // 获取当天的运动数据
        stepData = StepDao.findStepData(new Date(), AuthSession.getUsername());
        // With no stored record for today a new one is created, and its initial steps and duration
        // seed the counter below.
        if (stepData == null) {
            createTodayData();

        }
        stepCounter = new StepCounter(this, stepData.getSteps(), stepData.getDuration());
        stepCounter.setListener(new StepListener() {
            @Override
            public void onStepChanged(int steps, long elapsedMillis, float frequency) {
                handleStepChanged(steps, elapsedMillis, frequency);
            }
        });
        stepCounter.startListening();

        refreshNotification();
    }

    /**
     * 如果今天第一次获取步伐数据，创建一个StepData数据
     **/
    private void createTodayData() {
        stepData = new StepDataEntity();
        stepData.setMode(7);
        try {
            // Formatting and then parsing with yyyy-MM-dd drops the time of day, so the record
            // time is the start of the current local day.
            String date = dateFormat.format(new Date());
            stepData.setStepTime(dateFormat.parse(date));
            stepData.setStepLength(SportUtils.getStrideLength());
            stepData.setOwnerName(AuthSession.getUsername());
        } catch (ParseException e) {
            // If parsing fails, the stride length and owner set later in the same try block stay
            // unset.
            e.printStackTrace();
        }
    }

    /**
     * 注销广播并重新启动服务
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in startTracking is released here before teardown.
        unregisterReceiver(screenReceiver);
        Intent intent = new Intent(StepService.this, StepService.class);
        // 关闭计步功能
        if (stepCounter != null) {
            stepCounter.stopListening();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        // Requests a fresh start of this same service once teardown is done.
        StepService.this.startService(intent);
    }

    /**
     * 处理步伐变化
     **/
    private void handleStepChanged(int steps, long elapsedMillis, float frequency) {

        // The first update on a new day switches stepData to that day's record and aligns the
        // counter's totals with it.
        if (!DateUtils.isToday(lastDate)) {
            lastDate = new Date();
            Logger.d("StepService", "获取新的一天数据");

            stepData = StepDao.findStepData(lastDate, AuthSession.getUsername());
            if (stepData == null) {
                // No record yet for the new day, so the counter keeps only this update's values as
                // its totals.
                createTodayData();
                stepCounter.setDuration(elapsedMillis);
                stepCounter.setSteps(steps);
            } else {
                // Stored totals are added to this update, e.g. 500 stored steps plus 12 reported
                // gives 512, and pushed back so the counter continues from the sum.
                elapsedMillis += stepData.getDuration();
                steps += stepData.getSteps();
                stepCounter.setDuration(elapsedMillis);
                stepCounter.setSteps(steps);
            }
        }

        // 设置步幅与长度
        stepData.setStepLength(SportUtils.getStrideLength());

        // The counter reports cumulative totals, so these values replace the stored ones rather
        // than adding to them.
        stepData.setDuration(elapsedMillis);

        stepData.setSteps(steps);

        // 根据步幅与步伐数计算里程, 根据时长计算热量
        stepData.setCalories((float) (SportUtils.getCaloriePerSecond() * (elapsedMillis / 1000.0)));
        // Distance is steps times stride length, truncated to int, e.g. 1000 steps at 0.7 give
        // 700. Calories above scale a per-second rate by duration in seconds, e.g. 90000 ms is 90
        // s.
        stepData.setDistance((int) (steps * stepData.getStepLength()));
        stepData.setOwnerName(AuthSession.getUsername());

        // 更新步伐数据
        stepData.setStepFrequency(frequency);
        // Saved on every update so that loadTodayData reloads the latest totals after a restart.
        StepDao.saveStepData(stepData);

        // 更新通知消息
        refreshNotification();

        // 广播步伐消息
        broadcastStepData();
    }

    /**
     * Rebuilds the title with the current step count and reposts it under id 1. Any exception is
     * printed and ignored, so a notification failure does not stop step handling.
     */
    private void refreshNotification() {

        // 更新通知消息
        try {
            String text = String.format(getString(R.string.format_step), stepData.getSteps());
            notificationBuilder.setContentTitle(text);
            Notification notification = notificationBuilder.build();
            notification.iconLevel = R.mipmap.applogo;
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广播步伐数据
     */
    private void broadcastStepData() {
        // Other components get the whole record under the extra key data by listening for this
        // action.
        Intent intent = new Intent();
        intent.setAction("com.hisport.step_data");
        intent.putExtra("data", stepData);
        sendBroadcast(intent);
    }

    /**
     * 注册屏幕变化广播
     */
    private void registerScreenReceiver() {
        // Only screen-off has an effect, which is to re-acquire the wake lock; the other actions
        // are only logged.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        screenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    Logger.log("StepService", "screen on");
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    Logger.log("StepService", "screen off");
                    acquireWakeLock(context);
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    Logger.log("StepService", "screen unlock");
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    Logger.log("StepService", " receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
                } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    Logger.log("StepService", " receive ACTION_SHUTDOWN");
                } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                    Logger.log("StepService", " receive ACTION_TIME_CHANGED");
                }
            }
        };
        registerReceiver(screenReceiver, filter);
    }
}
