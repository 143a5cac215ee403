/*
 * Tracks a sport session in the background. On the start action it reads the mode, shows a
 * foreground notification titled for that mode, and starts one LocationService2 tracker. A
 * WakeLockAlarmManager and a StepMonitor are created in onCreate, and the step monitor is started
 * there. onDestroy stops both, along with the tracker if one exists. runMode is also put back into
 * the notification's RunningActivity intent.
 */
package com.talvidex.lenwave.running;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.RunningActivity;
import com.talvidex.lenwave.core.auth.AuthSession;

public class LocationService extends Service {

	private LocationService2 locationTracker;

    // Notification Identifier
    private final int notificationId = 3932;
	private WakeLockAlarmManager sensorMonitor;
	private StepMonitor stepMonitor;
	private NotificationCompat.Builder notificationBuilder;
	private int runMode;

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null; 
	}

	@Override
	public void onCreate() {
		super.onCreate();

		sensorMonitor = new WakeLockAlarmManager(this);
		stepMonitor = new StepMonitor(this);
        stepMonitor.start();
	}

	private void showForegroundNotification() {
        // FLAG_UPDATE_CURRENT makes a repeated start replace the extras of the existing
        // PendingIntent, so the mode inside is the latest runMode.
        PendingIntent contentIntent = PendingIntent.getActivity(
			this,
			0x0d,
			// The running screen in progress is brought forward rather than a second one started.
			new Intent(this, RunningActivity.class).putExtra("mode", runMode)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
			PendingIntent.FLAG_UPDATE_CURRENT
		);

        notificationBuilder = new NotificationCompat.Builder(this)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.applogo))
                .setSmallIcon(R.mipmap.applogo)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContentIntent(contentIntent)
				.setOngoing(false);

		// With no signed-in user the prefix is empty and the title is only the sport text.
		String nickName = "";
		if (AuthSession.getUser() != null) {
            nickName = AuthSession.getUser().getUser_NickName();
        }
		// Mode 5 uses the running title, 6 cycling and 7 walking; any other mode leaves the
		// notification untitled.
		if (runMode == 5) {
			notificationBuilder.setContentTitle(nickName + getString(R.string.notification_running));
		} else if (runMode == 6) {
			notificationBuilder.setContentTitle(nickName + getString(R.string.notification_cycling));
		} else if (runMode == 7) {
			notificationBuilder.setContentTitle(nickName + getString(R.string.notification_walking));
		}

		// Calling startForeground again with the same ID updates that one notification rather than
		// adding another.
		startForeground(notificationId, notificationBuilder.build());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts a sticky service; no tracking starts in
		// that case.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		if ("com.talvidex.lenwave.run.Start".equalsIgnoreCase(intent.getAction())) {
			startTracking(intent);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void startTracking(Intent intent) {
		runMode = intent.getIntExtra("mode", 0);
        showForegroundNotification();

		// Repeated start actions refresh the mode and notification but keep the tracker already
		// running.
		if (locationTracker == null) {
			locationTracker = new LocationService2(this);
			locationTracker.startLocation();
		}
    }

	@Override
	public void onDestroy() {
		System.out.println("onDestroy");
        super.onDestroy();
        stopForeground(true);
		sensorMonitor.stop();
		stepMonitor.stop();

		if (locationTracker != null) {
			locationTracker.stopLocation();

			locationTracker = null;
		}
    }
}
