/*
 * Holds one app release as the server or the package manager describes it: version string, release
 * note, download URL and a required flag. The two file methods derive where that release's
 * installer lives under the app storage directory and create the apk folder on first use. Equality
 * compares only the version string.
 */
package com.talvidex.lenwave.core.version;

import com.talvidex.lenwave.core.storage.StoragePaths;

import java.io.File;

public class AppVersion {
    private String version;
    private String note;
    private String downloadUrl;
    private boolean required;

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public AppVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionName() {
        return version;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Final installer path, e.g. version "2.1.0" gives apk/lenwave_2.1.0.apk; VersionUpdater only
     * creates it by renaming a finished download, so apkExists can test it.
     */
    public File getApkFile() {
        File dir = new File(StoragePaths.getAppDir(), "apk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir.getAbsolutePath() + "/lenwave_" + version + ".apk");
    }

    public File getTempApkFile() {
        File dir = new File(StoragePaths.getAppDir(), "apk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir.getAbsolutePath() + "/lenwave_" + version + ".apk.temp");
    }

    public boolean apkExists() {
        return getApkFile().exists();
    }


    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        AppVersion v = (AppVersion) o;
        return v.getVersion().equals(version);
    }
}
