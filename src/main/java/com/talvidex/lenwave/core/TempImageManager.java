/*
 * Manages a folder of temporary JPEG images under the app directory, created when the manager is
 * built. Bitmaps are saved there under random or chosen names, and each save returns the file path
 * or an empty string on failure. Single files or the whole folder can be removed.
 */
package com.talvidex.lenwave.core;

import android.graphics.Bitmap;

import com.talvidex.lenwave.core.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TempImageManager {

    private File imageDir;

    public TempImageManager() {
        imageDir = new File(StoragePaths.getAppDir(), "temp/images/");
        if (!imageDir.exists() && imageDir.mkdirs()) {
        }
    }

    public File getImageDir() {
        return imageDir;
    }



    /**
     * Deletes every file, and through deleteDirectory every subfolder, then the images folder
     * itself; File.createTempFile throws for a missing folder, so createTempFile returns null
     * until the folder exists again.
     */
    public void clearImageDir() {

        if (imageDir == null) {
            return;
        }

        File dir = new File(imageDir.toString());

        if (!dir.exists()) {
            return;
        }


        if (dir.isDirectory()) {


            File files[] = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];

                    if (f.isFile()) {
                        f.delete();
                    } else if (f.isDirectory()) {
                        deleteDirectory(f);
                    }


                }
                dir.delete();



            }

        }
    }

    // 递归删除子目录及其内容
    private void deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        // Runs after the children are gone, because File.delete fails on a folder that still has
        // entries.
        dir.delete();
    }

    public void deleteImage(String path) {
        // A name in the images folder, e.g. "x.JPEG" (or "/x.JPEG") gives ".../temp/images/x.JPEG".
        File f = new File(imageDir, path);
        // Only a regular file is deleted; a folder of that name is left alone.
        if (f.isFile()) {
            f.delete();
        }
        f.exists();
    }

    /**
     * Names look like img_<random digits>.JPEG; an IOException gives null instead.
     */
    public File createTempFile() {
        try {
            return File.createTempFile("img_", ".JPEG", imageDir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "" for a null or recycled bitmap or when creating or writing the file fails,
     * otherwise the new file's path.
     */
    public String saveBitmap(Bitmap b) {

        String imagePath = "";
        if (b != null && !b.isRecycled()) {

            File imageFile = createTempFile();
            boolean success = imageFile != null && writeBitmap(b, imageFile);

            if (success) {
                imagePath = imageFile.toString();
            }
        }
        return imagePath;
    }

    public String saveBitmapAs(Bitmap b, String path) {

        String imagePath = "";
        if (b != null && !b.isRecycled()) {
            // path is a bare name: "avatar" becomes imageDir/avatar.JPEG, replacing any file
            // already there.
            File imageFile = new File(imageDir, path + ".JPEG");
            boolean success = writeBitmap(b, imageFile);

            if (success) {
                imagePath = imageFile.toString();
            }
        }
        return imagePath;
    }

    /**
     * Writes a JPEG at quality 90 after deleting any existing file, and returns true when opening
     * and compressing threw nothing. The nested finally runs close even when flush fails.
     */
    public boolean writeBitmap(Bitmap b, File imageFile) {
        Logger.e("", "保存图片");

        if (imageFile.exists()) {
            imageFile.delete();
        }
        FileOutputStream fOut = null;
        boolean success = false;
        try {
            fOut = new FileOutputStream(imageFile);
            b.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            success = true;
            Logger.e("", "已经保存");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

}
