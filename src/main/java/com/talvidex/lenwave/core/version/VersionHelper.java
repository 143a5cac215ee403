/*
 * Static helpers that read the installed app version and decide whether one AppVersion is newer
 * than another.
 */
package com.talvidex.lenwave.core.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionHelper {
    synchronized public static AppVersion getCurrentVersion(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            AppVersion version = new AppVersion(pi.versionName);
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares the version strings lexicographically: "2.1" against "2.0" differs first at '1'
     * versus '0', so it returns true; equal strings return false.
     */
    public static boolean isNewerVersion(AppVersion newVersion, AppVersion currentVersion) {

        return newVersion.getVersion().compareTo(currentVersion.getVersion()) > 0;
    }
}
