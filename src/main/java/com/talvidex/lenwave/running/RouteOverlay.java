/*
 * Draws the run on an AMap as one avatar marker that follows the latest position, plus polylines
 * grouped by point type: solid green for type 0, dotted gray otherwise. addPoint is the entry
 * point. It moves the marker, animating the camera only during an active run, then extends or
 * starts a polyline, then records the point. Two pairs of parallel lists hold the state:
 * polylineOptions and polylines share an index per segment, and points and latLngs share an index
 * per recorded point, which updatePoint relies on. The marker is not drawn until the avatar load
 * finishes or fails; until then positions are only remembered.
 */
package com.talvidex.lenwave.running;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ImageLoaderHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.entities.LatLngEntity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 路线覆盖物管理
 */
public class RouteOverlay extends ContextWrapper {

    private RunController controller;
    private AMap map;
    private View markerView;
    private BitmapDescriptor markerIcon;
    private MarkerOptions markerOptions;
    private Marker lastMarker;
    private Context context;
    /**
     * One entry per segment, aligned with polylines. The options keep accumulating vertices so a
     * segment can be redrawn whole.
     */
    private List<PolylineOptions> polylineOptions = Collections.synchronizedList(new ArrayList<PolylineOptions>());
    private List<Polyline> polylines = Collections.synchronizedList(new ArrayList<Polyline>());
    /**
     * Recorded points in arrival order, aligned with latLngs. getPoints returns this live list
     * itself.
     */
    private List<LatLngEntity> points = Collections.synchronizedList(new ArrayList<LatLngEntity>());
    private List<LatLng> latLngs = Collections.synchronizedList(new ArrayList<LatLng>());
    private LatLng lastLatLng;
    /**
     * Widths are the DensityUtils value times 5 for dotted and times 6 for solid; a value of 3
     * gives 15 and 18.
     */
    private int dottedWidth;
    private int solidWidth;
    /**
     * Set only by readyHandler. While false, updateMarker stores the position but draws nothing.
     */
    private boolean markerReady;

    /**
     * Bound to the creating thread's looper, so the image-loader callbacks enable the marker on
     * that thread. It then draws at the position stored while waiting.
     */
    private Handler readyHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            markerReady = true;
            if(lastLatLng!=null){
                updateMarker(lastLatLng);
            }
        }
    };

    public RouteOverlay(Context context, RunController controller) {
        super(context);
        this.context = context;
        this.controller = controller;
        this.map = controller.getMap();
        // Inflated without a parent. It is turned into the marker bitmap on the first draw, so the
        // avatar should be in the view by then.
        markerView = LayoutInflater.from(context).inflate(R.layout.map_location_view, null);
        solidWidth = DensityUtils.getDensity(context)*6;
        dottedWidth = DensityUtils.getDensity(context)*5;
        loadAvatar();

    }

    private void loadAvatar() {
        try {
            // If the user lookup or the load throws, or the load is cancelled, no message is sent
            // and the marker never becomes ready.
            ImageLoaderHelper.displayAppLogo(AuthSession.getUser().getUser_Head(),
                    (ImageView) markerView.findViewById(R.id.icon), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    readyHandler.sendEmptyMessage(0);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    readyHandler.sendEmptyMessage(0);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recenter() {
        if(lastLatLng!=null){
            moveCameraTo(lastLatLng, true);
        }
    }

    /**
     * The marker always moves. The camera pans only when smooth is true, keeping its current zoom.
     */
    public void moveCameraTo(LatLng latLng, boolean smooth) {
        updateMarker(latLng);
        if (smooth) {
            map.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
    }

    public void addPoint(LatLngEntity point) {
        // The camera follows only while running and not paused; before the start or during a
        // pause, only the marker moves.
        boolean smotth = controller.isRunning() && !controller.isPaused();
        moveCameraTo(new LatLng(point.getLatitude(), point.getLongitude()), smotth);
        // drawSegment has to run before points.add, because it compares the new point with the
        // last point already stored.
        drawSegment(point);
        points.add(point);
    }

    public List<LatLngEntity> getPoints() {
        return points;
    }

    /**
     * Changes only the stored coordinates of an in-range index; other indexes are ignored.
     * Polylines already drawn keep the old vertex.
     */
    public void updatePoint(int i, double lat, double lng) {
        if (i < points.size() && i >= 0) {
            points.get(i).setLatitude(lat);
            points.get(i).setLongitude(lng);
            latLngs.set(i, new LatLng(lat, lng));
        }
    }

    private void updateMarker(LatLng latLng) {
        // Stored before the ready check so readyHandler and recenter can use it later.
        lastLatLng = latLng;
        if(!markerReady){
            return;
        }

        if (lastMarker != null) {//存在旧图，移除处理
            lastMarker.remove();
        }
        // The view is captured into a bitmap once and reused for every later marker.
        if (markerIcon == null) {
            markerIcon = BitmapDescriptorFactory.fromView(markerView);
        }

        // The anchor puts the icon's horizontal center, at 90% of its height, on the position.
        markerOptions = new MarkerOptions().position(latLng).icon(markerIcon).zIndex(9)
                .draggable(true).anchor(0.5f, 0.9f);
        if (markerOptions != null) {//创建一个新图层
            lastMarker = map.addMarker(markerOptions);
        }
    }

    /**
     * Three cases. The first point starts a one-vertex segment. A point of the same type as the
     * previous one joins the current segment, whose polyline is removed and re-added. A type
     * change starts a new segment from the previous point so the line stays connected. Example:
     * types 0, 0, 1 give a green segment of points 1–2 and a gray one from point 2 to 3.
     */
    private void drawSegment(LatLngEntity point) {
        LatLngEntity old = null;
        if (points.size() > 0) {
            old = points.get(points.size() - 1);
        }

        int width = point.type == 0 ? solidWidth : dottedWidth;
        int color = point.type == 0 ? Color.GREEN : Color.GRAY;
        boolean dotted = point.type != 0;

        LatLng last = null;
        LatLng latLng = new LatLng(point.latitude, point.longitude);
        latLngs.add(latLng);
        if (old == null) {//没有老记录，新建线
            PolylineOptions polylineClick = new PolylineOptions()
                    .width(width).zIndex(3).color(color).setDottedLine(dotted).add(latLng);
            polylineOptions.add(polylineClick);
            polylines.add(map.addPolyline(polylineClick));
        } else if (point.type == old.type) {
            int index = polylineOptions.size() - 1;
            PolylineOptions option = polylineOptions.get(index);
            option.add(latLng);
            // Removing before re-adding keeps exactly one map polyline per segment index.
            polylines.get(index).remove();
            polylines.remove(index);
            polylines.add(map.addPolyline(option));
        } else {
            last = new LatLng(old.latitude, old.longitude);
            PolylineOptions polylineClick = new PolylineOptions()
                    .width(width).zIndex(3).color(color).setDottedLine(dotted).add(last).add(latLng);
            polylineOptions.add(polylineClick);
            polylines.add(map.addPolyline(polylineClick));
        }

    }

}
