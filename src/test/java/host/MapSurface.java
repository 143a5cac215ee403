/*
 * Lets AMap's MapView run on a host JVM by keeping map state in Java and painting it on an
 * ordinary child view. getMap wraps an IAMap proxy in a real AMap, so every map call is answered
 * by name in map(). Overlays become Shape entries in a shared list, and the Shape proxies handed
 * back to the app edit those entries. The camera fields (centreX, centreY, zoom) are shared by
 * camera(), screen(), the projection and paint. Any change invalidates the single child view,
 * which repaints from the current shapes and camera.
 */
package host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.interfaces.IGroundOverlay;
import com.autonavi.amap.mapcore.interfaces.IMarker;
import com.autonavi.amap.mapcore.interfaces.IPolyline;
import com.autonavi.amap.mapcore.interfaces.IProjection;
import com.autonavi.amap.mapcore.interfaces.IUiSettings;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * AMap's MapView on the host (registered in robolectric.properties, so the start command and every test have it).
 * The real view draws with native libraries that no host JVM loads; this one is a plain surface: a light ground with
 * a grid, then what the app put on its AMap in z order: ground overlays as their images, polylines as lines (their
 * colour or gradient colours, width, dotted), markers as their icons (a dot without one). Places follow Web Mercator
 * around the camera, which the app's camera updates move (centre, zoom, bounds with padding). The AMap also activates
 * the app's LocationSource when my-location is enabled, answers projections and hands over a screenshot of the view.
 * LatLng, the distance maths and the option classes stay AMap's own.
 */
@Implements(MapView.class)
public class MapSurface extends ShadowViewGroup {
    /**
     * The MapView itself, which owns the drawing child and supplies the width and height used for
     * every projection.
     */
    @RealObject private MapView real;
    /**
     * Kept in add order; paint sorts a copy by z index and leaves this list as it is.
     */
    private final List<Shape> shapes = new ArrayList<>();
    private AMap map;
    private LocationSource source;
    private AMap.OnCameraChangeListener cameraListener;
    /**
     * The camera centre, in the 0 to 1 world units of x() and y() below rather than degrees.
     */
    private double centreX = x(116.3975), centreY = y(39.9087);
    /**
     * Density is set in surface and multiplies every size given in dp: tiles, grid, dot radius.
     */
    private float zoom = 10, density;

    /**
     * Each constructor form builds the same surface; neither the attributes nor the AMapOptions
     * are read.
     */
    @Implementation
    protected void __constructor__(Context context) {
        surface(context);
    }

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs) {
        surface(context);
    }

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs, int style) {
        surface(context);
    }

    @Implementation
    protected void __constructor__(Context context, AMapOptions options) {
        surface(context);
    }

    private void surface(Context context) {
        try {
            // A failure to initialise is rethrown unchecked so construction still fails loudly.
            MapsInitializer.initialize(context);
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
        density = context.getResources().getDisplayMetrics().density;
        // This child is the only one the surface adds; redraw invalidates child 0 to repaint it.
        real.addView(new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                paint(canvas, getWidth(), getHeight());
            }
        }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Implementation
    protected AMap getMap() {
        // Built once, so every getMap call returns the same AMap and the same state behind it.
        if (map == null) map = ReflectionHelpers.callConstructor(AMap.class, ReflectionHelpers.ClassParameter.from(IAMap.class, proxy(IAMap.class, this::map)));
        return map;
    }

    /**
     * Lifecycle calls have no work here, since no native renderer runs.
     */
    @Implementation protected void onCreate(android.os.Bundle state) {}
    @Implementation protected void onResume() {}
    @Implementation protected void onPause() {}
    @Implementation protected void onDestroy() {}
    @Implementation protected void onLowMemory() {}
    @Implementation protected void onSaveInstanceState(android.os.Bundle state) {}

    /** What the app asks of its AMap. */
    private Object map(Object proxy, Method m, Object[] a) {
        switch (m.getName()) {
            case "moveCamera": case "animateCamera": case "animateCameraWithCallback": case "animateCameraWithDurationAndCallback":
                // Every camera call applies at once with no animation.
                camera(((CameraUpdate) a[0]).getCameraUpdateFactoryDelegate());
                // A completion callback, when passed last, is told the move finished before the
                // call returns.
                if (a[a.length - 1] instanceof AMap.CancelableCallback) ((AMap.CancelableCallback) a[a.length - 1]).onFinish();
                break;
            case "getCameraPosition": return position();
            case "addPolyline": return new Polyline(shape(IPolyline.class, a[0]));
            case "addMarker": return new Marker(shape(IMarker.class, a[0]));
            case "addGroundOverlay": return new GroundOverlay(shape(IGroundOverlay.class, a[0]));
            // Every UI setting call goes to none: setters are ignored and getters give false or 0.
            case "getAMapUiSettings": return new UiSettings(proxy(IUiSettings.class, (p, method, args) -> none(method)));
            case "getAMapProjection": return new Projection(proxy(IProjection.class, this::projection));
            case "setOnCameraChangeListener": cameraListener = (AMap.OnCameraChangeListener) a[0]; break;
            case "setLocationSource": source = (LocationSource) a[0]; break;
            case "setMyLocationEnabled":
                // Activation happens only if the app set its LocationSource first; the listener it
                // gets discards locations.
                if (source != null && (Boolean) a[0]) source.activate(location -> { });
                else if (source != null) source.deactivate();
                break;
            case "getMapScreenShot":
                AMap.OnMapScreenShotListener listener = (AMap.OnMapScreenShotListener) a[0];
                // At least 1 by 1 pixel, so a shot taken before layout still yields a bitmap.
                Bitmap shot = Bitmap.createBitmap(Math.max(real.getWidth(), 1), Math.max(real.getHeight(), 1), Bitmap.Config.ARGB_8888);
                real.draw(new Canvas(shot));
                // Both listener overloads are called, on the next main-loop turn rather than
                // inside getMapScreenShot.
                new Handler(Looper.getMainLooper()).post(() -> {
                    listener.onMapScreenShot(shot);
                    listener.onMapScreenShot(shot, 0);
                });
                break;
            // Clearing drops every overlay; proxies the app still holds then point at shapes no
            // longer drawn.
            case "clear": shapes.clear(); redraw(); break;
            default: return none(m);
        }
        return none(m);
    }

    private Object projection(Object proxy, Method m, Object[] a) {
        if (m.getName().equals("fromScreenLocation")) {
            Point p = (Point) a[0];
            // The inverse of screen(): a pixel offset from the view centre divided by scale()
            // gives world units. At zoom 10 and density 1, 256 px right of centre is 256/262144 of
            // the world, about 0.35° of longitude.
            return new LatLng(lat(centreY + (p.y - real.getHeight() / 2.0) / scale()), lng(centreX + (p.x - real.getWidth() / 2.0) / scale()));
        }
        if (m.getName().equals("toScreenLocation")) {
            PointF p = screen((LatLng) a[0]);
            return new Point(Math.round(p.x), Math.round(p.y));
        }
        return none(m);
    }

    /** A camera update: zoom steps, bounds fitted with their padding, or a new centre and zoom. */
    private void camera(AbstractCameraUpdateMessage u) {
        // A zoom step changes only the level; the centre stays.
        if (u.nowType == AbstractCameraUpdateMessage.Type.zoomBy) {
            zoom += u.amount;
        } else if (u.bounds != null) {
            // Width and height from the update win, and the view's size is used when they are
            // zero.
            int w = u.width > 0 ? u.width : real.getWidth(), h = u.height > 0 ? u.height : real.getHeight();
            double dx = x(u.bounds.northeast.longitude) - x(u.bounds.southwest.longitude);
            // Southwest minus northeast, because y grows southward.
            double dy = y(u.bounds.southwest.latitude) - y(u.bounds.northeast.latitude);
            // Pixels per world unit that fit both spans inside the padding; the floor of 1e-9
            // keeps a one-point bound from dividing by zero.
            double fit = Math.min((w - u.paddingLeft - u.paddingRight) / Math.max(dx, 1e-9), (h - u.paddingTop - u.paddingBottom) / Math.max(dy, 1e-9));
            // The inverse of scale(): with density 1, a fit of 262144 gives 262144/256 = 1024, so
            // zoom 10, capped at 19.
            zoom = (float) Math.min(19, Math.log(fit / 256 / density) / Math.log(2));
            centreX = (x(u.bounds.northeast.longitude) + x(u.bounds.southwest.longitude)) / 2;
            centreY = (y(u.bounds.southwest.latitude) + y(u.bounds.northeast.latitude)) / 2;
        } else {
            if (u.geoPoint != null) {
                // a point in pixels at level 20 (VirtualEarthProjection)
                centreX = u.geoPoint.x / (256.0 * (1 << 20));
                centreY = u.geoPoint.y / (256.0 * (1 << 20));
            }
            // A zero zoom in the update leaves the level unchanged.
            if (u.zoom > 0) zoom = u.zoom;
        }
        // Whatever the update asked for, the level ends between 3 and 20.
        zoom = Math.max(3, Math.min(20, zoom));
        if (cameraListener != null) {
            // Both listener calls get the same final position, since there is no animation in
            // between.
            cameraListener.onCameraChange(position());
            cameraListener.onCameraChangeFinish(position());
        }
        redraw();
    }

    private CameraPosition position() {
        return new CameraPosition(new LatLng(lat(centreY), lng(centreX)), zoom, 0, 0);
    }

    private void paint(Canvas canvas, int width, int height) {
        canvas.drawColor(0xFFF1EEE6);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFDCD7CA);
        paint.setStrokeWidth(density);
        // Grid lines every 48 dp, drawn in both directions up to the longer side, so the square
        // loop covers the whole view.
        for (float g = 0; g < Math.max(width, height); g += 48 * density) {
            canvas.drawLine(g, 0, g, height, paint);
            canvas.drawLine(0, g, width, g, paint);
        }
        List<Shape> sorted = new ArrayList<>(shapes);
        // The z index is read by reflection from each options class. List.sort is stable, so equal
        // z keeps add order and later shapes paint on top.
        sorted.sort(Comparator.comparingDouble(s -> (Float) call(s.options, "getZIndex")));
        for (Shape s : sorted) {
            if (!s.visible) continue;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (s.options instanceof GroundOverlayOptions) {
                GroundOverlayOptions o = (GroundOverlayOptions) s.options;
                PointF sw = screen(s.bounds.southwest), ne = screen(s.bounds.northeast);
                // Transparency 0.25 gives alpha round(255 × 0.75) = 191.
                paint.setAlpha(Math.round(255 * (1 - o.getTransparency())));
                // Northeast gives the top edge and southwest the bottom, since screen y grows
                // downward.
                if (o.getImage() != null) canvas.drawBitmap(o.getImage().getBitmap(), null, new RectF(sw.x, ne.y, ne.x, sw.y), paint);
            } else if (s.options instanceof PolylineOptions) {
                PolylineOptions o = (PolylineOptions) s.options;
                List<LatLng> points = o.getPoints();
                List<Integer> colours = o.getColorValues();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(o.getWidth());
                // Dashes are twice the line width long, with gaps one and a half widths long.
                if (o.isDottedLine()) paint.setPathEffect(new DashPathEffect(new float[] {o.getWidth() * 2, o.getWidth() * 1.5f}, 0));
                for (int i = 1; i < points.size(); i++) {
                    // Segment i, ending at point i, takes gradient colour i, clamped to the last.
                    // With three colours, segments 1 and 2 use colours 1 and 2, and later ones
                    // repeat colour 2.
                    paint.setColor(o.isUseGradient() && colours != null && !colours.isEmpty() ? colours.get(Math.min(i, colours.size() - 1)) : o.getColor());
                    PointF from = screen(points.get(i - 1)), to = screen(points.get(i));
                    canvas.drawLine(from.x, from.y, to.x, to.y, paint);
                }
            } else {
                MarkerOptions o = (MarkerOptions) s.options;
                PointF at = screen(o.getPosition());
                BitmapDescriptor icon = o.getIcon();
                if (icon != null && icon.getBitmap() != null) {
                    // The anchor picks the icon point placed on the position: anchor U 0.5 on a 40
                    // px icon puts its left edge 20 px left of it.
                    canvas.drawBitmap(icon.getBitmap(), at.x - o.getAnchorU() * icon.getWidth(), at.y - o.getAnchorV() * icon.getHeight(), paint);
                } else {
                    paint.setColor(0xFFE53935);
                    // A marker without an icon bitmap is drawn as a red dot of radius 6 dp.
                    canvas.drawCircle(at.x, at.y, 6 * density, paint);
                }
            }
        }
    }

    /** An overlay the app added (polyline, marker, ground overlay): its options, shown while visible. */
    private class Shape implements InvocationHandler {
        final Object options;
        boolean visible;
        LatLngBounds bounds;

        Shape(Object options) {
            this.options = options;
            // Visibility is copied at creation; later changes come only through setVisible on the
            // proxy.
            visible = (Boolean) call(options, "isVisible");
            // Only ground overlays carry bounds, and paint reads them from here, not from the
            // options.
            if (options instanceof GroundOverlayOptions) bounds = ((GroundOverlayOptions) options).getBounds();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object invoke(Object proxy, Method m, Object[] a) {
            switch (m.getName()) {
                // Cases ending in break change what is drawn and fall through to redraw; cases
                // that return skip it.
                case "remove": shapes.remove(this); break;
                case "setVisible": visible = (Boolean) a[0]; break;
                case "isVisible": return visible;
                case "setPositionFromBounds": bounds = (LatLngBounds) a[0]; break;
                // Points and position are written into the options object that paint reads.
                case "setPoints": ((PolylineOptions) options).setPoints((List<LatLng>) a[0]); break;
                case "setPosition": ((MarkerOptions) options).position((LatLng) a[0]); break;
                // Equality is identity of the proxies, so the app can find and compare shapes.
                case "equals": case "equalsRemote": return proxy == a[0];
                case "hashCode": case "hashCodeRemote": return System.identityHashCode(this);
                case "getId": case "toString": return "shape" + System.identityHashCode(this);
                default: return none(m);
            }
            redraw();
            return none(m);
        }
    }

    private <T> T shape(Class<T> type, Object options) {
        Shape shape = new Shape(options);
        // Added last, so among equal z indexes the newest shape paints on top.
        shapes.add(shape);
        redraw();
        return proxy(type, shape);
    }

    private void redraw() {
        // Before surface has added the drawing child there is nothing to invalidate.
        if (real.getChildCount() > 0) real.getChildAt(0).invalidate();
    }

    private PointF screen(LatLng p) {
        // The world offset from the camera centre is scaled to pixels and shifted to the view
        // centre.
        return new PointF((float) ((x(p.longitude) - centreX) * scale() + real.getWidth() / 2.0),
                (float) ((y(p.latitude) - centreY) * scale() + real.getHeight() / 2.0));
    }

    private double scale() {
        // Pixels per world unit: a 256 dp tile doubled per zoom level, so density 2 at zoom 10
        // gives 524288.
        return 256 * density * Math.pow(2, zoom);
    }

    // Web Mercator, the whole world from 0 to 1
    private static double x(double lng) {
        // Longitude -180 maps to 0, 0 to 0.5 and 180 to 1.
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        // 0.5 at the equator and smaller toward the north, matching screen y growing downward.
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double lng(double x) {
        // Inverse of x().
        return x * 360 - 180;
    }

    private static double lat(double y) {
        // Inverse of y(): y 0.5 gives latitude 0.
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // A dynamic proxy for the one interface, loaded by that interface's class loader.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private static Object call(Object target, String method) {
        // Used for getters shared by several options classes that have no common type here.
        return ReflectionHelpers.callInstanceMethod(target, method);
    }

    /** The value of a call that has nothing to answer. */
    private static Object none(Method m) {
        // Primitive return types need a default value, because a proxy returning null for them
        // fails on unboxing; object and void calls get null.
        Class<?> t = m.getReturnType();
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        return null;
    }
}
