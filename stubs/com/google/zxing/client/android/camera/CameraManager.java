// Stand-in for the zxing Android scanner screen (com.google.zxing.client.android, not in zxing core, not served):
// opens the back camera (android.hardware.Camera) on a preview surface, hands single preview frames out for
// decoding, and gives the scan frame (a centred square) in the preview's coordinates.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

public final class CameraManager {
    private final Context context;
    private Camera camera;
    private Camera.Size previewSize;
    private final Point surfaceSize = new Point();

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) throw new IOException("no back-facing camera");
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewDisplay(holder);
        Rect frame = holder.getSurfaceFrame();
        surfaceSize.set(frame.width(), frame.height());
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null) camera.startPreview();
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /** The next preview frame goes to the callback, once. */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) camera.setOneShotPreviewCallback(callback);
    }

    public synchronized Camera.Size getPreviewSize() {
        return previewSize;
    }

    /** The scan frame: a centred square, 5/8 of the preview's smaller side. */
    public synchronized Rect getFramingRect() {
        int width = surfaceSize.x, height = surfaceSize.y;
        if (width == 0 || height == 0) {
            width = context.getResources().getDisplayMetrics().widthPixels;
            height = context.getResources().getDisplayMetrics().heightPixels;
        }
        // Unlike zxing's own class, which takes 5/8 of the screen's width and height separately,
        // clamps each to limits, caches the rect and returns null while no camera is open, this
        // stub builds a square anew on each call and never returns null: 1080x1920 gives side 675
        // at left 202, top 622.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2, top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
