// Stand-in for the zxing Android scanner screen (com.google.zxing.client.android, not in zxing core, not served):
// shows the camera on the subclass's preview SurfaceView, decodes preview frames with zxing core (MultiFormatReader
// over a PlanarYUVLuminanceSource) off the main thread, and hands the first decoded Result, a grey thumbnail of the
// frame and the thumbnail's scale to onCodeDecoded. Scanning then stops until the screen is resumed again.
// A run without a camera gives an image in its place: -Dstub.scan.image=FILE (e.g. a PNG of a QR code) is decoded
// as the one frame when the screen resumes.
package com.google.zxing.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "BaseCaptureActivity";
    private static final int REQUEST_CAMERA = 0x5CA;

    protected CameraManager cameraManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private ExecutorService decoder;
    private boolean hasSurface;
    private boolean scanning;

    public abstract SurfaceView getPreviewView();

    public abstract void onCodeDecoded(Result rawResult, Bitmap barcode, float scaleFactor);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cameraManager = new CameraManager(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        decoder = Executors.newSingleThreadExecutor();
        String image = System.getProperty("stub.scan.image", "");
        if (!image.isEmpty()) {
            Bitmap bitmap;
            try (InputStream in = new FileInputStream(image)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                throw new IllegalArgumentException("stub.scan.image: " + e, e);
            }
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            scanning = true;
            decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels), bitmap, bitmap.getWidth());
            return;
        }
        SurfaceHolder holder = getPreviewView().getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        scanning = false;
        cameraManager.stopPreview();
        cameraManager.closeDriver();
        decoder.shutdownNow();
        if (!hasSurface) getPreviewView().getHolder().removeCallback(this);
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && hasSurface) {
            initCamera(getPreviewView().getHolder());
        }
    }

    private void initCamera(SurfaceHolder holder) {
        if (cameraManager.isOpen()) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
            scanning = true;
            cameraManager.requestPreviewFrame(this);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot open the camera", e);
            cameraManager.closeDriver();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size = cameraManager.getPreviewSize();
        if (!scanning || data == null || size == null) return;
        decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false),
                null, size.width);
    }

    /** Decodes the frame off the main thread; the image is the thumbnail when given, else the frame renders one. */
    private void decode(final LuminanceSource source, final Bitmap image, final int width) {
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // no code in this frame
                } finally {
                    reader.reset();
                }
                final Result found = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!scanning) return;
                        if (found == null) {
                            cameraManager.requestPreviewFrame(BaseCaptureActivity.this);
                            return;
                        }
                        scanning = false;
                        PlanarYUVLuminanceSource frame = image == null ? (PlanarYUVLuminanceSource) source : null;
                        Bitmap barcode = image != null ? image : Bitmap.createBitmap(frame.renderThumbnail(),
                                frame.getThumbnailWidth(), frame.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                        onCodeDecoded(found, barcode, (float) barcode.getWidth() / width);
                    }
                });
            }
        });
    }

    public void playBeepSoundAndVibrate(boolean playBeep, boolean vibrate) {
        if (playBeep) {
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tone.release();
                }
            }, 400);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(200L);
        }
    }
}
