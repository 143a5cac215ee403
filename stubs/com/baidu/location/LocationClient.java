// Stand-in for the Baidu location SDK's client (Baidu LBS; needs its device service, not served).
// start() and requestLocation() each deliver one fix to the registered listeners on the main thread,
// while the client is started. The fix is read from system properties when delivered:
//   stub.location.lat, stub.location.lng   position (both needed; unset -> a BDLocation with
//                                          error type 62 and no position, address or POIs)
//   stub.location.country, stub.location.province, stub.location.city, stub.location.address
//                                          address parts (address = the full address string)
//   stub.location.pois                     comma-separated names of nearby POIs
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        postFix();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        postFix();
        return 0;
    }

    private void postFix() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = readFix();
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation readFix() {
        BDLocation location = new BDLocation();
        String lat = System.getProperty("stub.location.lat");
        String lng = System.getProperty("stub.location.lng");
        if (lat == null || lng == null) {
            location.locType = BDLocation.TypeCriteriaException;
            location.address = new Address(null, null);
            return location;
        }
        location.locType = BDLocation.TypeGpsLocation;
        location.latitude = Double.parseDouble(lat);
        location.longitude = Double.parseDouble(lng);
        if (option.needAddress) {
            location.country = System.getProperty("stub.location.country");
            location.province = System.getProperty("stub.location.province");
            location.city = System.getProperty("stub.location.city");
            location.addrStr = System.getProperty("stub.location.address");
        }
        location.address = new Address(location.province, location.city);
        String pois = System.getProperty("stub.location.pois");
        if (option.needPoiList && pois != null) {
            location.poiList = new ArrayList<Poi>();
            for (String name : pois.split(",")) {
                if (!name.trim().isEmpty()) {
                    location.poiList.add(new Poi(name.trim()));
                }
            }
        }
        return location;
    }
}
