/*
 * Static helpers: a guarded check of whether the GPS provider is enabled, and the triangle-angle
 * formula that RouteSmoother uses to test how sharply a smoothed point bends.
 */
package com.talvidex.lenwave.running;

import android.content.Context;
import android.location.LocationManager;

public class GeoUtils {


    public static boolean isGpsEnabled(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(
                    Context.LOCATION_SERVICE);
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Law of cosines: the angle between sides ab and bc, opposite side ac. For example, ab = bc =
     * 1 and ac = √2 gives acos(0) = 90. A zero side or an out-of-range ratio gives NaN.
     */
    public static double angleOf(double ab, double bc, double ac) {
        return toDegrees(Math.acos((ab * ab + bc * bc - ac * ac) / (ab * 2.0 * bc)));
    }


    /**
     * Multiplies radians by 180/π.
     */
    public static double toDegrees(double d) {
        return d * 57.29577951308232;
    }
}
