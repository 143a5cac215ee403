/*
 * Smooths each incoming batch of track points before it reaches the map and the statistics. A
 * batch first pulls the last stored point toward the path formed by its predecessor and the
 * batch's first point. Then each batch point except the last two is replaced by an interpolation
 * with its neighbours, and the last two are added unchanged. Every added point goes to
 * RouteOverlay and then to RunTracker, so setTracker must be called before points arrive.
 */
package com.talvidex.lenwave.running;

import android.content.Context;
import android.content.ContextWrapper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.talvidex.lenwave.entities.LatLngEntity;

import java.util.List;

/**
 * 为路线添加smoothing平滑纠正功能
 */
public class RouteSmoother extends ContextWrapper {

    private RouteOverlay overlay;
    private RunTracker tracker;

    public RouteSmoother(Context context, RunController map) {
        super(context);
        overlay = new RouteOverlay(this, map);
    }


    public void refocus() {
        overlay.recenter();
    }

    public void moveCamera(LatLng latLng, boolean smooth) {
        overlay.moveCameraTo(latLng, smooth);
    }


    public void setTracker(RunTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * A batch of one is added as is. A batch of two smooths its first point against the last
     * stored point, if there is one. For larger batches, with five points: index 0 uses stored, 0,
     * 1; index 1 uses 0, 1, 2; index 2 uses 1, 2, 3; indexes 3 and 4 are added raw. Neighbours are
     * the raw batch points, not earlier results.
     */
    public void smoothPoints(List<TrackPoint> points) {
        if (points == null) return;
        if (points.size() == 0) return;

        smoothTail(points.get(0));

        // Read after smoothTail, so it holds the already adjusted tail coordinates.
        TrackPoint last = lastPoint();
        if (points.size() == 1) {
            addPoint(points.get(0));
            return;
        }
        if (points.size() == 2) {
            addPoint(last != null ? interpolate(last, points.get(0), points.get(1)) : points.get(0));
            addPoint(points.get(1));
            return;
        }

        for (int i = 0; i < points.size(); i++) {
            if (i >= points.size() - 2) {
                addPoint(points.get(i));
            } else {
                if (i == 0) {
                    addPoint(last != null ? interpolate(last, points.get(i), points.get(i + 1)) : points.get(i));
                } else {
                    addPoint(interpolate(points.get(i - 1), points.get(i), points.get(i + 1)));
                }
            }
        }
    }

    /**
     * 获取最后保存的一个location信息
     */
    private TrackPoint lastPoint() {

        if (getPointCount() == 0) return null;
        LatLngEntity l = getPoints().get(getPointCount() - 1);
        TrackPoint x = new TrackPoint(l.getLatitude(), l.getLongitude());
        x.setBearing(l.getBearing());
        x.setType(l.getType());
        x.setSpeed(l.getSpeed());
        x.setTime(l.getTime());
        return x;
    }

    public List<LatLngEntity> getPoints() {
        return overlay.getPoints();
    }

    public int getPointCount() {
        return getPoints().size();
    }

    public LatLngEntity getPoint(int i) {
        return getPoints().get(i);
    }

    /**
     * Only latitude and longitude are applied; the entity's other fields are ignored.
     */
    private void replacePoint(int offset, LatLngEntity latLng) {
        overlay.updatePoint(offset, latLng.getLatitude(), latLng.getLongitude());
    }

    /**
     * 像卷尺卷起来的尺头部
     */
    private void smoothTail(TrackPoint p) {
        if (getPointCount() >= 2) {
            LatLngEntity p1 = getPoint(getPointCount() - 2);
            LatLngEntity p2 = getPoint(getPointCount() - 1);
            TrackPoint tp1 = new TrackPoint(p1.getLatitude(), p1.getLongitude());
            TrackPoint tp2 = new TrackPoint(p2.getLatitude(), p2.getLongitude());
            TrackPoint result = interpolate(tp1, tp2, p);
            LatLngEntity latLng = new LatLngEntity();
            latLng.setLatitude(result.getLatitude());
            latLng.setLongitude(result.getLongitude());
            latLng.setType(result.getType());
            latLng.setSpeed(result.getSpeed());
            latLng.setBearing(result.getBearing());
            latLng.setTime(result.getTime());
            replacePoint(getPointCount() - 1, latLng);
        }
    }

    /**
     * If the angle at px between p1 and p3 exceeds 150 degrees, px is interpolated once more
     * between p1 and p3. A zero distance makes the angle NaN, which fails the test and keeps px.
     */
    private TrackPoint interpolate(TrackPoint p1, TrackPoint p2, TrackPoint p3) {
        TrackPoint px = PathSmoother.interpolate(p1, p2, p3, 0.5f);
        if (GeoUtils.angleOf(distance(p1, px), distance(px, p3), distance(p1, p3)) > 150) {
            return PathSmoother.interpolate(p1, px, p3, 0.5f);
        }
        return px;
    }

    /**
     * Copies every field, address parts included. The overlay gets the point before the tracker
     * does.
     */
    public void addPoint(TrackPoint p) {
        LatLngEntity latLngEntity = new LatLngEntity();
        latLngEntity.setLatitude(p.getLatitude());
        latLngEntity.setLongitude(p.getLongitude());
        latLngEntity.setType(p.getType());
        latLngEntity.setBearing(p.getBearing());
        latLngEntity.setSpeed(p.getSpeed());
        latLngEntity.setTime(p.getTime());
        latLngEntity.setAddressLine(p.getAddressLine());
        latLngEntity.setProvince(p.getProvince());
        latLngEntity.setCountry(p.getCountry());
        latLngEntity.setCity(p.getCity());
        overlay.addPoint(latLngEntity);

        // add to tracker for processing
        tracker.updateLocation(latLngEntity);
    }

    /**
     * Straight-line metres between the two coordinates, from AMapUtils.
     */
    private static float distance(TrackPoint p1, TrackPoint p2) {
        return AMapUtils.calculateLineDistance(new LatLng(p1.getLatitude(), p1.getLongitude()),
                new LatLng(p2.getLatitude(), p2.getLongitude()));
    }
}
