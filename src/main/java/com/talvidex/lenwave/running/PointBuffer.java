/*
 * Collects track points and releases them in batches. isReady turns true once five points beyond
 * the carried-over ones have arrived. drainPoints then simplifies the whole list with
 * PathSimplifier, returns all but the last two, and keeps those two to begin the next batch.
 */
package com.talvidex.lenwave.running;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PointBuffer {
    private List<TrackPoint> points;
    private double maxLongitude;
    private double minLongitude;
    private double maxLatitude;
    private double minLatitude;
    private int skippedCount;

    public PointBuffer() {
        points = Collections.synchronizedList(new ArrayList<TrackPoint>());
        maxLongitude = Double.MIN_VALUE;
        minLongitude = Double.MAX_VALUE;
        maxLatitude = Double.MIN_VALUE;
        minLatitude = Double.MAX_VALUE;
        skippedCount = 0;
    }

    public void addPoint(TrackPoint point) {
        points.add(point);
        maxLongitude = Math.max(maxLongitude, point.getLatitude());
        minLongitude = Math.min(minLongitude, point.getLatitude());
        maxLatitude = Math.max(maxLatitude, point.getLongitude());
        minLatitude = Math.min(minLatitude, point.getLongitude());
    }

    public boolean isReady() {
        // skippedCount discounts the points kept by the last drain, so each batch waits for five
        // more.
        return points.size() - skippedCount >= 5;
    }

    public List<TrackPoint> drainPoints() {
        List<TrackPoint> source = PathSimplifier.simplify(points);

        resetBounds();

        // Hand out all but the last two points, which stay for the next round
        List<TrackPoint> push = new ArrayList<TrackPoint>();
        // Example: seven simplified points give five returned and two kept; with two or fewer,
        // nothing is returned.
        while (source.size() > 2) {
            push.add(source.get(0));
            source.remove(0);
        }

        points.clear();
        points.addAll(source);

        // Set to 2 even when simplification left fewer than two points to keep.
        skippedCount = 2;
        return push;
    }

    private void resetBounds() {
        maxLongitude = Double.MIN_VALUE;
        minLongitude = Double.MAX_VALUE;
        maxLatitude = Double.MIN_VALUE;
        minLatitude = Double.MAX_VALUE;
    }
}
