/*
 * Computes a point on the quadratic Bézier curve from p1 to p3 with control point p2. t = 0 gives
 * p1, t = 1 gives p3, and t = 0.5 gives p1/4 + p2/2 + p3/4.
 */
package com.talvidex.lenwave.running;

public class PathSmoother {
    public static TrackPoint interpolate(TrackPoint p1, TrackPoint p2, TrackPoint p3, float t) {
        TrackPoint result = new TrackPoint();
        float r = 1 - t;
        result.setLatitude(
            r * r * p1.getLatitude() + 2 * t * r * p2.getLatitude() + t * t * p3.getLatitude()
        );
        result.setLongitude(
            r * r * p1.getLongitude() + 2 * t * r * p2.getLongitude() + t * t * p3.getLongitude()
        );

        // Non-positional fields always come from p2, whatever t is.
        result.setSpeed(p2.getSpeed());
        result.setTime(p2.getTime());
        result.setType(p2.getType());
        result.setBearing(p2.getBearing());

        return result;
    }
}
