/*
 * Bitmap helpers for capturing, decoding, saving and measuring images. Screen and view captures
 * crop off the status-bar rows, and saved images go through saveTempPng into the temp/share folder
 * under the app directory. Photo loading uses calculateSampleSize, which reads only the image
 * bounds and picks a power-of-two downscale against the display. compressAndRotate adds the EXIF
 * rotation from getExifRotation and hands the result to TempImageManager. Most failures are
 * swallowed and come back as null or a fallback value.
 */
package com.talvidex.lenwave.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.talvidex.lenwave.core.TempImageManager;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.entities.ImageInfo;
import com.talvidex.lenwave.utils.Validator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public class ImageUtils {

    /**
     * Encodes at JPEG quality 100 into memory and wraps those bytes, so the whole encoded image
     * stays in RAM while the stream is in use.
     */
    public static InputStream toJpegStream(Bitmap bmp) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
        return new ByteArrayInputStream(os.toByteArray());
    }

    /**
     * Creates a unique file with prefix C_IMG and the given suffix in the directory from
     * FileUtils.ensureDirectory, then writes PNG. Returns null if anything throws, and deletes the
     * file and returns null if compress reports failure.
     */
    public static File saveTempPng(String suffix, String tempPhotoPath, Bitmap bmp) {
        File result = null;
        boolean success = false;
        try {
            result = File.createTempFile("C_IMG", suffix, FileUtils.ensureDirectory(tempPhotoPath));
            FileOutputStream fos = new FileOutputStream(result);
            try {
                success = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            return null;
        }
        if (!success && result != null) {
            result.delete();
            result = null;
        }
        return result;
    }

    /**
     * Captures the window's decor view, drops the status-bar rows, and saves the result as a PNG.
     * Returns the absolute path, or null if saving failed.
     */
    public static String captureScreenshot(android.app.Activity screen) {
        View view = screen.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        Rect frame = new Rect();
        screen.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        int width = screen.getWindowManager().getDefaultDisplay().getWidth();
        int height = screen.getWindowManager().getDefaultDisplay().getHeight();
        // crop off the status bar
        if (height > bmp.getHeight()) {
            // When the display reports more rows than the cached bitmap has, this works out to the
            // bitmap height minus the status bar. For example, a 2000-row display, a 1900-row
            // bitmap and a 60-row bar give 1840, which keeps the crop inside the bitmap.
            height = (height - (height - bmp.getHeight())) - statusBarHeight;
        } else {
            height -= statusBarHeight;
        }
        // The crop starts at row statusBarHeight, so the start row plus the height must fit within
        // the bitmap or createBitmap throws.
        Bitmap b = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height);
        view.destroyDrawingCache();
        // save bitmap to the temp/share directory
        File tempPhotoDir = new File(StoragePaths.getAppDir(), "temp/share");
        File file = saveTempPng(System.currentTimeMillis() + ".png", tempPhotoDir.toString(), b);
        // The cropped bitmap is recycled once written, so only the saved file remains.
        if (b != null) {
            b.recycle();
        }
        String output = null;
        if (file != null) {
            output = file.getAbsolutePath();
        }
        return output;
    }

    /**
     * Copies a view's drawing cache, optionally without the status-bar rows. Returns the copy, or
     * null if creation throws or runs out of memory.
     */
    public static Bitmap captureView(Activity screen, View view, boolean captureAll) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        WeakReference<Bitmap> cache = new WeakReference<Bitmap>(view.getDrawingCache());
        int width = view.getWidth();
        int height = view.getHeight();
        int top = 0;
        // The visible frame's top becomes both the start row and the number of rows removed. For
        // example, a 1920-row view with top 72 yields 1848 rows starting at row 72.
        if (!captureAll) {
            Rect rect = new Rect();
            screen.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            top = rect.top;
            height -= top;
        }

        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(cache.get(), 0, top, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        if (cache.get() != null && !cache.get().isRecycled()) {
            cache.get().recycle();
        }
        return bmp;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Flipped or transposed orientations, a
     * missing tag, or an unreadable file all give 0.
     */
    public static int getExifRotation(String photoPath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int value = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (value) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Reads only the bounds, then doubles the sample size while either scaled dimension is still
     * at least its target. The targets are twice the screen size, capped at 1080 wide and 1920
     * high. For example, a 4000x3000 photo on a 1080x1920 screen has targets 1080 and 1920. The
     * width 4000/2=2000 still qualifies, but 4000/4=1000 and 3000/4=750 do not, so the result is
     * 4.
     */
    public static int calculateSampleSize(Context context, String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath,
                options);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int targetWidth = Math.min(metrics.widthPixels * 2, 1080);
        int targetHeight = Math.min(metrics.heightPixels * 2, 1920);
        int sampleSize = 1;
        while (options.outWidth / sampleSize >= targetWidth || options.outHeight / sampleSize >= targetHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes the photo with sampling, rotates it by its EXIF angle and saves it through
     * TempImageManager. Returns the new file, or photoFile itself when decoding, rotating or
     * saving produces nothing.
     */
    public static File compressAndRotate(Context context, File photoFile) {
        Bitmap photoSrc = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(context, photoFile.toString());
            photoSrc = BitmapFactory.decodeFile(photoFile.toString(), options);
        } catch (Exception e) {
        }

        Bitmap compressed = null;
        if (photoSrc != null) {
            try {
                Matrix m = new Matrix();
                m.reset();
                int rotationDegree = getExifRotation(photoFile.toString());
                m.setRotate(rotationDegree);
                compressed = Bitmap.createBitmap(photoSrc, 0, 0,
                        photoSrc.getWidth(), photoSrc.getHeight(), m, true);
            } catch (Exception e) {
            }
        }

        File temp = null;
        if (compressed != null) {
            String tempPath = new TempImageManager().saveBitmap(compressed);
            if (!Validator.isEmpty(tempPath)) {
                temp = new File(tempPath);
            }
        }
        // Both bitmaps are recycled after the save, since the temp file now holds the pixels.
        if (compressed != null) {
            compressed.recycle();
        }
        if (photoSrc != null) {
            photoSrc.recycle();
        }
        return temp != null ? temp : photoFile;
    }

    /**
     * Uses the same sampling as compressAndRotate but does no rotation; decodeFile returns null
     * when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(Context context, String photoPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateSampleSize(context, photoPath);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(photoPath,
                options);
    }

    /**
     * Turns the IOException declared by decodeSampledBitmap into a null result.
     */
    public static Bitmap decodeSafely(Context context, String path) {
        Bitmap bmp = null;
        try {
            bmp = decodeSampledBitmap(context, path);
        } catch (IOException e) {
        }
        return bmp;
    }

    /**
     * Saves to the same temp/share folder as captureScreenshot and returns the absolute path or
     * null. The bitmap is not recycled here, so the caller still owns it.
     */
    public static String saveBitmapToShare(Bitmap bmp) {
        File tempPhotoDir = new File(StoragePaths.getAppDir(), "temp/share");
        String tempPhotoPath = tempPhotoDir.toString();
        File file = saveTempPng(System.currentTimeMillis() + ".png", tempPhotoPath, bmp);
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * Reads width and height from the file header without decoding pixels. An exception leaves the
     * fields as the new ImageInfo had them.
     */
    public static ImageInfo getImageInfo(File file) {
        ImageInfo img = new ImageInfo();

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.toString(), options);
            img.height = options.outHeight;
            img.width = options.outWidth;
        }catch (Exception e){
        }
        return img;
    }
}
