/*
 * Fills the shared storage locations in StoragePaths. It picks a root directory and creates a
 * hisports folder under it as the app directory.
 */
package com.talvidex.lenwave.core.storage;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class StorageInitializer {

    static void initStorage( Context appContext) {

        StoragePaths.rootDir = new File(resolveRootPath(appContext));
        // The app folder name stays fixed relative to whichever root was chosen.
        StoragePaths.appDir = new File(StoragePaths.rootDir, "hisports");
        if (!StoragePaths.appDir.exists()){
            StoragePaths.appDir.mkdirs();
        }
    }

    /**
     * Determine the root path for storing files
     */
    private static String resolveRootPath(Context appContext) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(appContext, Environment.MEDIA_MOUNTED);//这样兼顾了sdcard不能用时，用内置存储的路径
        // External storage is used whenever it reports mounted. Otherwise the app's own cache
        // directory, obtained just above, becomes the root.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return cacheDir.toString();
    }
}
