package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The phone's GPS on the host (its clients are registered in robolectric.properties, so the start command and every
 * test have them). -Dstub.gps=FILE is the way the phone goes, a fix a line "t,lat,lng,accuracy" (t in seconds from the
 * app's first request for a fix, in order; accuracy in metres): the phone is at the last line whose time has come,
 * seeing 60 / accuracy satellites (none from 120 m on). Without the property there is no fix. Its clients: AMap's
 * location client and the Baidu stand-in's; its location manager takes the app's GpsStatus listeners.
 */
public final class GpsTrack {
    private static Object app;
    private static List<double[]> track;
    private static long start;

    /** The fix of this moment, or null. */
    static AMapLocation fix() {
        // a new start of the app (a new test) reads the track again and starts its clock anew
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            start = SystemClock.uptimeMillis();
            track = new ArrayList<>();
            String file = System.getProperty("stub.gps");
            try {
                for (String line : file == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(file))) {
                    String[] v = line.trim().split("\\s*,\\s*");
                    if (v.length == 4) track.add(new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3])});
                }
            } catch (IOException e) {
                throw new UncheckedIOException("stub.gps: " + file, e);
            }
        }
        double[] at = null;
        for (double[] line : track) if (line[0] * 1000 <= SystemClock.uptimeMillis() - start) at = line;
        if (at == null) return null;
        AMapLocation fix = new AMapLocation("gps");
        fix.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        fix.setLatitude(at[1]);
        fix.setLongitude(at[2]);
        fix.setAccuracy((float) at[3]);
        fix.setSatellites((int) Math.min(30, Math.round(60 / at[3])));
        fix.setTime(ShadowSystem.currentTimeMillis());
        return fix;
    }

    /**
     * AMap's location client (its own location service is not run on the host): from startLocation to stopLocation
     * it hands the fix of the moment to its listeners on the main thread, once per interval of its option (a
     * once-location client stops after the first fix).
     */
    @Implements(AMapLocationClient.class)
    public static class AMapClient {
        private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private AMapLocationClientOption option = new AMapLocationClientOption();
        private AMapLocation last;
        private boolean started;

        @Implementation protected void __constructor__(Context context) {}
        @Implementation protected void __constructor__(Context context, Intent intent) {}
        @Implementation protected void setLocationOption(AMapLocationClientOption option) { this.option = option; }
        @Implementation protected void setLocationListener(AMapLocationListener listener) { listeners.add(listener); }
        @Implementation protected void unRegisterLocationListener(AMapLocationListener listener) { listeners.remove(listener); }
        @Implementation protected boolean isStarted() { return started; }
        @Implementation protected AMapLocation getLastKnownLocation() { return last; }
        @Implementation protected void onDestroy() { stopLocation(); }

        @Implementation
        protected void startLocation() {
            stopLocation();
            started = true;
            handler.post(this::deliver);
        }

        @Implementation
        protected void stopLocation() {
            started = false;
            handler.removeCallbacksAndMessages(null);
        }

        private void deliver() {
            AMapLocation fix = started ? fix() : null;
            if (fix != null) {
                last = fix;
                if (option.isOnceLocation()) started = false;
                for (AMapLocationListener listener : listeners) listener.onLocationChanged(fix);
            }
            if (started && !track.isEmpty()) handler.postDelayed(this::deliver, option.getInterval());
        }
    }

    /**
     * The phone's location manager: it takes GpsStatus listeners from an app that targets SDK 30 or lower, as Android
     * does (Robolectric's refuses them on SDK 31 and up whatever the target).
     */
    @Implements(LocationManager.class)
    public static class Manager extends ShadowLocationManager {
        private static boolean old() {
            return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion <= 30;
        }

        @Override
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return old() || super.addGpsStatusListener(listener);
        }

        @Override
        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            if (!old()) super.removeGpsStatusListener(listener);
        }
    }

    /** The Baidu location stand-in (stubs/com/baidu/location) takes its position from the phone's GPS when it has one. */
    @Implements(LocationClient.class)
    public static class BaiduClient {
        @RealObject private LocationClient real;

        @Implementation
        protected BDLocation readFix() {
            BDLocation location = reflector(Own.class, real).readFix();
            AMapLocation fix = fix();
            if (fix != null) {
                ReflectionHelpers.setField(location, "locType", BDLocation.TypeGpsLocation);
                ReflectionHelpers.setField(location, "latitude", fix.getLatitude());
                ReflectionHelpers.setField(location, "longitude", fix.getLongitude());
            }
            return location;
        }

        @ForType(LocationClient.class)
        interface Own {
            @Direct
            BDLocation readFix();
        }
    }
}
