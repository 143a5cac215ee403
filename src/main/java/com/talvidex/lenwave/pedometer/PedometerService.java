/*
 * Counts today's steps from the hardware step counter in the background and keeps them in static
 * fields, so the static buildEntity also works for PedometerReceiver. Each sensor event adds the
 * change since the previous reading to the day total and to the current hour's bucket, then posts
 * a fresh entity under the "today_step" tag. A Handler loop saves to StepDao every few seconds. A
 * screen-and-time receiver changes that interval, forces saves and reloads the data when the day
 * changes. onCreate also books the first 22:00 alarm.
 */
package com.talvidex.lenwave.pedometer;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.StepDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DeviceUtils;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.utils.SportUtils;

import org.simple.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class PedometerService extends Service implements  SensorEventListener {

    /**
     * The day being counted. buildEntity stamps it on entities, and checkDayChanged compares it
     * with the current day.
     */
    private static Date today;
    private static int steps;

    /**
     * Steps since the baseline at the previous event, so the difference to the next reading is the
     * new walking.
     */
    private int lastSensorSteps;

    /**
     * The last entity loaded or written for today. saveSteps compares against it, and buildEntity
     * reuses its id.
     */
    private static PedometerEntity savedEntity;
    private boolean hasBaseline = false;

    /**
     * Steps per hour, indexed 0 to 23. Arrays.asList in buildEntity wraps this array rather than
     * copying it, so handed-out lists see later updates.
     */
    private static Integer[] hourlySteps = new Integer[24];

    private int saveIntervalMs = 3000;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message 0 saves and then queues the next one, a loop that lasts until onDestroy
            // removes the pending message.
            if (msg.what == 0) {
                saveSteps();
                scheduleSave();
            }
        }
    };

    private ScreenStateReceiver screenReceiver;
    private SensorManager sensorManager;
    private int baseSteps;
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;


    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenReceiver();
        initSensor();
        loadTodayData();
        scheduleDailyAlarm();
    }

    /**
     * TIME_TICK reaches only receivers registered in code, so the minute ticks depend on this
     * registration.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        screenReceiver = new ScreenStateReceiver();
        registerReceiver(screenReceiver, filter);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!AuthSession.isLoggedIn()) {
            return;
        }
        //暂时仅发现4.4以上才有的计步
        final Sensor sensor = event.sensor;
        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                int sensorSteps = (int) event.values[0];
                // The counter reports a running total, so the first reading only sets the baseline
                // and adds nothing. For example, baseline 10000 then 10012 gives curSteps 12 and
                // adds 12; a following 10020 gives 20 and adds 8.
                if (!hasBaseline) { // 第一次读数作为基准
                    hasBaseline = true;
                    baseSteps = sensorSteps;
                } else {
                    int curSteps = sensorSteps - baseSteps;
                    steps += (curSteps - lastSensorSteps);
                    recordHourlySteps(curSteps - lastSensorSteps);
                    lastSensorSteps = curSteps;
                }
                EventBus.getDefault().post(buildEntity(), "today_step");
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed, and onCreate then
        // reloads the total from StepDao.
        return START_STICKY;
    }

    /**
     * Restores today's total or starts from 0. The buckets are zeroed and the whole total goes
     * into the current hour; for example, a restart at 15:20 with 4000 saved steps gives bucket 15
     * = 4000.
     */
    private void loadTodayData() {
        today = DateUtils.today();
        savedEntity = StepDao.findPedometer(today);
        if (savedEntity == null) {
            steps = 0;
        } else {
            steps = savedEntity.getSteps();
        }

        Arrays.fill(hourlySteps, 0);
        recordHourlySteps(steps);
    }

    // 零点或日期变化时重新加载当天数据
    private void checkDayChanged(){
        String str_date_show = "00:00";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date currentTime = new Date();
        String currentTimeStr = simpleDateFormat.format(currentTime);
        // Reloads on the tick at 00:00, or whenever the stored day differs from DateUtils.today(),
        // such as after a manual date change.
        if (str_date_show.equals(currentTimeStr) || !today.equals(DateUtils.today())) {
            loadTodayData();
        }
    }

    private void saveSteps() {
        if (!AuthSession.isLoggedIn()) {
            return;
        }

        if (steps <= 0) {
            return;
        }

        // Writes only when the total exceeds the saved one: with 500 saved, 500 skips and 501
        // writes.
        if (savedEntity == null || savedEntity.getSteps() < steps) {
            savedEntity = buildEntity();
            StepDao.savePedometer(savedEntity);
        }
    }


    private void initSensor() {
        if (sensorManager != null) {
            sensorManager = null;
        }

        // 获取传感器管理器的实例
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        //android4.4以后可以使用计步传感器
        if (DeviceUtils.hasStepCounter(this)) {
            // The listener and the save loop start only when a step counter exists. Otherwise
            // nothing is counted or saved periodically.
            registerStepListener();
            scheduleSave();
        }
    }

    private void registerStepListener() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    // 服务开始运行，更新和自动保存运动信息
    private void scheduleSave() {
        // Removing any pending message keeps a single save queued. The delay is read at send time,
        // so a changed interval applies from the next cycle.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        handler.sendEmptyMessageDelayed(0, saveIntervalMs);
    }

    /**
     * 注销广播接收器
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        handler.removeMessages(0);
    }

    public static PedometerEntity buildEntity() {
        PedometerEntity entity = new PedometerEntity();
        entity.id = savedEntity == null ? 0 : savedEntity.getId();
        entity.userName = AuthSession.getUsername();
        entity.date = today;
        entity.calories = (float) SportUtils.calcCaloriesByDuration(steps);
        // The stride length from SportUtils is divided by 100, multiplied by steps and truncated;
        // for example, 70 and 1000 steps give 700.
        entity.distance = (int) (SportUtils.getStrideLength() / 100f * steps);
        entity.steps = steps;
        entity.data = Arrays.asList(hourlySteps);
        return entity;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void scheduleDailyAlarm() {
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }

        Intent intent = new Intent();
        intent.setAction("com.talvidex.lenwave.pedometer.RECEIVER");
        alarmIntent = PendingIntent.getBroadcast(PedometerService.this, 0, intent, 0);

        // This is today at 22:00:00, so when the service starts after 22:00 the trigger time is
        // already past.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);


        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
    }

    private void recordHourlySteps(int curSteps){
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Steps are credited to the wall-clock hour in which they are reported.
        hourlySteps[hour] = hourlySteps[hour] + curSteps;
    }

    class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    // 黑屏的时候保存数据的时间间隔稍微长一点
                    saveIntervalMs = 10000;
                    break;
                case Intent.ACTION_USER_PRESENT:
                    saveIntervalMs = 3000;
                    break;
                case Intent.ACTION_SHUTDOWN:
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    saveSteps();
                    break;
                // Saving before checkDayChanged writes the old day's total under the old date,
                // because buildEntity uses the previous day until loadTodayData resets it.
                case Intent.ACTION_DATE_CHANGED:
                case Intent.ACTION_TIME_TICK:
                case Intent.ACTION_TIME_CHANGED:
                    saveSteps();
                    checkDayChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
