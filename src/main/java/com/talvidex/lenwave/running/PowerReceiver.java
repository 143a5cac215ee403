/*
 * On screen off, holds a partial wake lock, disables the keyguard and starts RunningActivity. On
 * screen on, releases the wake lock. The lock fields belong to this receiver instance, so a
 * release only affects a lock taken by the same instance.
 */
package com.talvidex.lenwave.running;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.talvidex.lenwave.activities.RunningActivity;

public class PowerReceiver extends BroadcastReceiver {

	private PowerManager.WakeLock wakeLock;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;

    @SuppressWarnings("deprecation")
	private void acquireWakeLock(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // An earlier lock is released first, so repeated screen-off events don't stack wake locks.
        if (wakeLock != null) {
            wakeLock.release();
        }
        wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RunningActivity.class.getCanonicalName());
        if (wakeLock != null) {
            wakeLock.acquire();
        }

        keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        // The previous keyguard lock is re-enabled before a new one is made, so only one disable
        // is active at a time.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        keyguardLock = keyguardManager.newKeyguardLock("gpsLock");
        keyguardLock.disableKeyguard();
        // NEW_TASK is needed to start an activity from a receiver's context.
        Intent gpslockintent = new Intent(context, RunningActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        context.startActivity(gpslockintent);
    }

    @SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            acquireWakeLock(context);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            System.out.println("screen on,release wake lock!");
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
	}
}
