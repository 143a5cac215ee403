/*
 * Thins a track by comparing, at each point, the GeoUtils.angleOf value for a three-point window
 * with that for a four-point window. Distances are measured with AMapUtils. The current point is
 * always kept. When one value exceeds the other by more than 45, the next or the one after is
 * dropped.
 */
package com.talvidex.lenwave.running;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PathSimplifier {

    public static List<TrackPoint> simplify(List<TrackPoint> inner) {
        List<TrackPoint> result = new ArrayList<TrackPoint>();
        for (int i = 0; i < inner.size(); i++) {
            // Fewer than four points remain from i, so no four-point window exists and the point
            // is copied as is.
            if (inner.size() - i < 4) {
                result.add(inner.get(i));
                continue;
            }

            TrackPoint p1 = inner.get(i);
            TrackPoint p2 = inner.get(i + 1);
            TrackPoint p3 = inner.get(i + 2);
            TrackPoint p4 = inner.get(i + 3);

            double a1 = GeoUtils.angleOf(
                    distanceBetween(p1, p2), distanceBetween(p2, p3), distanceBetween(p1, p3)
            );

            double a2 = GeoUtils.angleOf(
                    distanceBetween(p1, p2), distanceBetween(p2, p4), distanceBetween(p1, p4)
            );

            result.add(p1);

            // Drops p2: after i += 1 the loop's own increment lands on p3.
            if (a2 - a1  > 45) {
                i += 1;
                continue;
            }

            // Keeps p2 but drops p3; the loop resumes at p4.
            if (a1 - a2 > 45) {
                result.add(p2);
                i += 2;
                continue;
            }
        }

        return result;
    }

    private static float distanceBetween(TrackPoint p1, TrackPoint p2) {
        LatLng l1 = new LatLng(p1.getLatitude(), p1.getLongitude());
        LatLng l2 = new LatLng(p2.getLatitude(), p2.getLongitude());
        return AMapUtils.calculateLineDistance(l1, l2);
    }
}
