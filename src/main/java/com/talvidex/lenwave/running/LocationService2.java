/*
 * Wraps an AMap location client set to high-accuracy, GPS-first fixes every 500 ms, and posts each
 * successful fix on the default EventBus under the tag "gps_data". The constructor configures the
 * client and registers listeners but does not start updates; startLocation begins them.
 * stopLocation destroys the client and nulls it, so a later startLocation on the same instance
 * does nothing. The latest fix is kept in a static field shared by every instance, so a newly
 * built service replays it to subscribers at once.
 */
package com.talvidex.lenwave.running;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.talvidex.lenwave.core.util.DeviceUtils;

import org.simple.eventbus.EventBus;

/**
 * Gps服务接口
 */
public class LocationService2 extends ContextWrapper implements GpsStatus.Listener, AMapLocationListener {



    /**
     * Static, so it survives across instances. It is written only by non-null callbacks, and a fix
     * that carries an error is still cached here.
     */
    private static AMapLocation lastLocation;
    private LocationManager locationManager;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;

    public LocationService2(Context context) {
        super(context);

        // Exceptions during setup are printed and swallowed. This can leave locationManager null,
        // which stopLocation checks for.
        try {
            locationClient = new AMapLocationClient(getApplicationContext());
            clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            clientOption.setGpsFirst(true);
            DeviceUtils.isSamsung();
            clientOption.setInterval(500);
            clientOption.setNeedAddress(false);

            locationClient.setLocationListener(this);
            locationClient.setLocationOption(clientOption);
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.addGpsStatusListener(this);
            // Replays the previous fix so subscribers get a position before the first new callback
            // arrives.
            if (lastLocation != null) {
                publishLocation(lastLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            lastLocation = location;
            publishLocation(location);
        }
    }

    /**
     * 广播定位信息
     */
    private void publishLocation(AMapLocation location) {
        if (location == null) {
            return;
        }
        // A non-zero AMap error code marks a failed fix, which is dropped here, including when it
        // is replayed from the cache.
        if(location.getErrorCode()!=0){
            return;
        }
        EventBus.getDefault().post(location, "gps_data");
    }

    @Override
    public void onGpsStatusChanged(int i) {

    }

    public void startLocation() {
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    /**
     * Order matters: stop updates, unregister, then destroy. After that, the GPS status listener
     * is detached separately from the system LocationManager.
     */
    public void stopLocation() {
        if (locationClient != null) {
            // 停止定位服务
            locationClient.stopLocation();
            // 移除定位回调
            locationClient.unRegisterLocationListener(this);
            // 销毁
            locationClient.onDestroy();
            // Nulling the client makes a repeated stop skip the teardown and keeps startLocation
            // from touching a destroyed client.
            locationClient = null;
        }
        if(locationManager!=null){
            locationManager.removeGpsStatusListener(this);
        }
    }

}
