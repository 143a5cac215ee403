/*
 * Asks the server for the newest app release and compares it with the installed one.
 * checkForUpdate posts the platform and bundle id, and Gson turns the reply into a VersionEntity.
 * That entity becomes an AppVersion kept in a static field, so any later instance sees the same
 * release, such as the one VersionUpdater creates to download. The callback fires only when that
 * release is newer than the installed version name, and failures are dropped silently.
 */
package com.talvidex.lenwave.core.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.VersionEntity;
import com.talvidex.lenwave.presenter.BasePresenter;
import com.talvidex.lenwave.views.callback.VersionCallback;

import java.io.Serializable;
import java.lang.reflect.Type;

public class VersionChecker extends BasePresenter {

    /**
     * Static so that it outlives the instance that fetched it; stays null until a successful reply
     * with data arrives.
     */
    private static AppVersion latestVersion;
    private VersionCallback listener;

    public VersionChecker(Context context, VersionCallback listener) {
        super(context);
        this.listener = listener;
    }

    public void checkForUpdate() {
        ApiRequest request = createRequest("Version/GetNewVersion");
        request.setCallback(new ApiRequest.ApiCallback<VersionEntity>() {

            @Override
            public void onSuccess(ResultEntity<VersionEntity> result) {
                VersionEntity entity = result.Data;
                if (entity != null) {
                    AppVersion version = new AppVersion(entity.getApplication_Version());
                    version.setNote(entity.getApplication_Note());
                    version.setDownloadUrl(entity.getApplication_DownloadUrl());
                    version.setRequired(entity.isApplication_Required());
                    // Stored before the comparison, so getLatestVersion returns the server's
                    // release even when it is not newer.
                    latestVersion = version;
                    if (VersionHelper.isNewerVersion(version, getCurrentVersion())) {
                        if (listener != null) {
                            listener.onVersionLoaded(version);
                        }
                    }
                }
            }

            @Override
            public ResultEntity parseResult(String originText) {
                return VersionChecker.this.parseResult(originText);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
        request.postParams(FieldMapper.toFieldMap(new PostParams()));
    }


    /**
     * Reads versionName from the package manager and wraps it; returns null if the lookup throws.
     */
    synchronized public AppVersion getCurrentVersion() {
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

    public AppVersion getLatestVersion() {
        return latestVersion;
    }

    /**
     * False until a check has succeeded; otherwise compares the stored release with the installed
     * version on every call.
     */
    public boolean hasUpdate() {
        return getLatestVersion() != null &&
                VersionHelper.isNewerVersion(getLatestVersion(), getCurrentVersion());
    }

    private ResultEntity<VersionEntity> parseResult(String json) {
        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<ResultEntity<VersionEntity>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Sent as the request body after FieldMapper turns its public fields into a map.
     */
    class PostParams implements Serializable {
        public String type = "android";
        public String bundleId = "com.talvidex.lenwave";
    }

}
