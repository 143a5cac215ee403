/*
 * Foreground service that runs an AMap location client and forwards every location fix to the
 * EventBus under the tag "gps_data". onStartCommand enters the foreground and starts locating; the
 * client is created on the first start and reused afterwards. onDestroy stops locating, destroys
 * the client, unregisters the alarm receiver and removes the foreground notification.
 */
package com.talvidex.lenwave.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.talvidex.lenwave.core.Logger;

import org.simple.eventbus.EventBus;

public class GpsService extends Service implements AMapLocationListener{
   

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;



    private Intent intent = null;
    private PendingIntent pendingIntent = null;
    private AlarmManager alarmManager = null;


    private boolean  started = false;

    public void onCreate() {
        super.onCreate();


    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses foreground id 1 with an empty Notification. START_STICKY asks the system to
        // recreate the service after it is killed, and every start command calls startLocating
        // again.
        startForeground(1, new Notification());
        startLocating();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
    	// GpsBinder has no methods, so binding gives clients no handle on the service.
    	return new GpsBinder();
    }


    public class GpsBinder extends Binder 
    {

    }

    @Override
	public void onDestroy() {
		super.onDestroy();

		stopLocating();
		releaseClient();

		if (alarmReceiver != null) {
			try {
				unregisterReceiver(alarmReceiver);
			} catch (IllegalArgumentException e) {
				// receiver was not registered
			}
			alarmReceiver = null;
		}
		
		stopForeground(true);
	}

	public void onLocationChanged(AMapLocation location) {
        //定位成功回调信息，设置相关消息
    	EventBus.getDefault().post(location, "gps_data");
    }
    

    
    /**
     * Repeated calls reuse the existing client and call startLocation again. After releaseClient,
     * a new client with a freshly constructed option object is built.
     */
    public void startLocating() {
    	if (locationClient == null) {
			locationClient = new AMapLocationClient(getApplicationContext());
			locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(this);
			locationClient.setLocationOption(locationOption);
		}
		locationClient.startLocation();
    }

    public void stopLocating() {
    	// Only stops a client that reports it is started, so calling this when nothing runs does
    	// nothing.
    	if (locationClient != null && locationClient.isStarted()) {
			locationClient.stopLocation();
		}
    }
    
    /**
     * Nulls both fields so that the next startLocating creates a new client.
     */
    public void releaseClient() {
    	if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
    }
    
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "LOCATION" action is logged; any other action is ignored.
			if (intent.getAction().equals("LOCATION")) {
				Logger.e(GpsService.class.getSimpleName(), "alarm clock receiver");

			}
		}
	};
}
