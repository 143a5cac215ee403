/*
 * Rejects GPS fixes that lie near 0,0, sit within 1 m of the last accepted fix, or imply more than
 * 100 km/h from it. Only accepted points become the reference, and the first point is always
 * accepted.
 */
package com.talvidex.lenwave.running;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class SpeedFilter {
    private TrackPoint lastPoint;
    private float lastSpeed;

    public boolean isRejected(TrackPoint point) {
        if (lastPoint == null) {
            lastPoint = point;
            return false;
        }

        // reject points near the origin
        if (Math.abs(point.getLatitude()) < 0.0001 && Math.abs(point.getLongitude()) < 0.0001) {
            return true;
        }

        if (isSamePosition(point)) {
            return true;
        }

        if (isTooFast(point)) {
            return true;
        }

        lastPoint = point;
        return false;
    }

    private boolean isSamePosition(TrackPoint point) {
        float distance = distanceTo(point);

        return distance <= 1;
    }

    private boolean isTooFast(TrackPoint point) {
        float distance = distanceTo(point);
        // Times are in milliseconds, so dividing by 3,600,000 gives hours. For example, 50 m in
        // 2000 ms is 0.05 km over about 0.000556 h, or 90 km/h, which passes.
        float dt = (point.getTime() - lastPoint.getTime()) / 3600000.0f;
        float speed = distance / 1000.0f / dt;
        lastSpeed = lastSpeed == 0 ? speed : lastSpeed;

        // km/h
        float maxSpeed = 100.0f;

        return speed > maxSpeed;
    }

    private float distanceTo(TrackPoint point) {
        LatLng p1 = new LatLng(lastPoint.getLatitude(), lastPoint.getLongitude());
        LatLng p2 = new LatLng(point.getLatitude(), point.getLongitude());
        return AMapUtils.calculateLineDistance(p1, p2);
    }
}
