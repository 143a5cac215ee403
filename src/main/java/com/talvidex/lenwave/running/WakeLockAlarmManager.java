/*
 * Holds a screen-dim wake lock for as long as this object runs, renewing it through a repeating
 * alarm. The constructor acquires a 60-second lock and schedules an RTC_WAKEUP alarm every 60
 * seconds; its broadcast reaches WakeUpReceiver, which swaps in a fresh 60-second lock. stop
 * releases the lock and cancels both the alarm and the receiver, ending the cycle.
 */
package com.talvidex.lenwave.running;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.talvidex.lenwave.core.Logger;

// Keeps the device awake by re-acquiring a timed wake lock on every repeating alarm.
public class WakeLockAlarmManager extends ContextWrapper{
	
	private PowerManager.WakeLock wakeLock;
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	
	private WakeUpReceiver wakeUpReceiver = new WakeUpReceiver();
	
	public WakeLockAlarmManager(Context context) {
		super(context);
		
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		acquireWakeLock();
		registerAlarm();
	}

	private void acquireWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, LocationService.class.getCanonicalName());
		// Not reference counted, so a single release ends the lock however many times acquire ran.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire(60000L);
	}
	
	private void releaseWakeLock() {
		if  (wakeLock != null) wakeLock.release();
	}
	
	/**
	 * Call only once: a second call unregisters the receiver again, which Android rejects with
	 * IllegalArgumentException.
	 */
	public void stop() {
		releaseWakeLock();
		cancelAlarm();
	}
	
	private void registerAlarm() {	
		IntentFilter filter = new IntentFilter();
		filter.addAction("ALARM_WAKE_LOCK_LOCATION_SERVICE");
		registerReceiver(wakeUpReceiver, filter);
		
		Intent i = new Intent("ALARM_WAKE_LOCK_LOCATION_SERVICE");
		
		alarmIntent = PendingIntent.getBroadcast(this, 0, i, 0);
		// The first alarm fires right away and then every 60 seconds, matching the lock timeout so
		// the lock is renewed about when it would expire.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60000L, alarmIntent);
	}
	
	private void cancelAlarm() {
		unregisterReceiver(wakeUpReceiver);
		if (alarmIntent != null) {
			alarmManager.cancel(alarmIntent);
		}		
	}
	
	class WakeUpReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(LocationService.class.getSimpleName(), "唤醒服务");
			releaseWakeLock();
			acquireWakeLock();
		}		
	}
}
