// Stand-in for PhotoPicker (me.iwf.photopicker, not served): puts the picker options into the intent that starts
// PhotoPickerActivity.
package me.iwf.photopicker.utils;

import android.content.Intent;

import me.iwf.photopicker.PhotoPickerActivity;

public class PhotoPickerIntent {
    public static void setPhotoCount(Intent intent, int photoCount) {
        intent.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount);
    }

    public static void setShowCamera(Intent intent, boolean showCamera) {
        intent.putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }

    public static void setColumn(Intent intent, int columnNumber) {
        intent.putExtra(PhotoPickerActivity.EXTRA_GRID_COLUMN, columnNumber);
    }
}
