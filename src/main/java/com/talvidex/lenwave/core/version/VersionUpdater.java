/*
 * Drives the in-app update: checkUpdate asks VersionChecker for a newer release, marks the
 * profile/version message node and shows a dialog. Confirming either installs an already
 * downloaded installer or downloads it first. The download goes to a temp file that is renamed
 * only on success, then handed to the system installer. The class wraps a Context so it can build
 * dialogs, start activities and read resources.
 */
package com.talvidex.lenwave.core.version;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.net.FileDownloader;
import com.talvidex.lenwave.core.util.FileUtils;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.VersionCallback;

import java.io.File;

public class VersionUpdater extends ContextWrapper{

    public VersionUpdater(Context base) {
        super(base);
    }

    public void checkUpdate() {
        new VersionChecker(this, new VersionCallback() {
            @Override
            public void onVersionLoaded(final AppVersion version) {
                // The badge count is set before the dialog opens, so it stays set even if the user
                // dismisses a non-required update.
                MessageCenter.getInstance().getNode("profile/version").setCount(1);
                showUpdateDialog(version);
            }
        }).checkForUpdate();
    }

    public void showUpdateDialog(final AppVersion appVersion) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.new_version) + appVersion.getVersion());

        // Colours the title, message and both buttons once the dialog is showing and its views
        // exist; the cast relies on the wrapper building a MaterialDialog.
        builder.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.google_red));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.colorText));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
        });
        // Not cancelable and, for a required release, without a cancel button, so OK is the only
        // way out.
        builder.setCancelable(false);
        builder.setMessage(appVersion.getNote())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A finished earlier download is reused; a half-finished one is still
                        // named .temp and does not count.
                        if (appVersion.apkExists()) {
                            installApk(appVersion);
                        } else {
                            downloadApk();
                        }
                    }
                });

        if (!appVersion.isRequired()) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }


    private void installApk(AppVersion appVersion) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //设置数据类型
        File file = appVersion.getApkFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            Uri apkUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            //Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, getContentResolver().getType(apkUri));

        } else {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.fromFile(appVersion.getApkFile()), getMimeType(file));
        }

        try {
            // Throws when no activity handles the intent; that case only logs and shows a toast.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("没有找到打开此类文件的程序");

        }
    }

    /**
     * Takes the text after the last dot, lowercased, so lenwave_2.1.0.apk gives "apk", and asks
     * MimeTypeMap for its type. An empty or failed lookup falls back to the Android package
     * archive type.
     */
    public String getMimeType(File file) {
        String suffix = "";
        String name = file.getName();
        final int idx = name.lastIndexOf(".");
        suffix = name.substring(idx + 1, name.length()).toLowerCase();
        String mime = "";
        try {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        } catch (Exception e) {

        }
        if (Validator.isEmpty(mime)) {
            mime = "application/vnd.android.package-archive";
        }
        return mime;
    }

    private void downloadApk() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.show();
        // Downloads the release last stored statically by VersionChecker, not the one passed to
        // showUpdateDialog.
        final AppVersion appVersion = new VersionChecker(this, null).getLatestVersion();
        FileDownloader downloader = new FileDownloader();
        downloader.setListener(new FileDownloader.DownloadListener() {
            @Override
            public void onLoading(long total, long current) {
                // Size is total/1024/1000, e.g. 5242880 bytes gives 5; the percent for 2621440 of
                // 5242880 is 50.
                progressDialog.setMessage(getString(R.string.file_size) + total / 1024 / 1000 + getString(R.string.downloading_progress)
                        + ((int) ((current * 1.0 / total) * 100)) + "%");

            }

            @Override
            public void onSuccess(Object t) {
                progressDialog.dismiss();
                ToastUtil.showToast(getString(R.string.download_succeed));
                // Renaming the temp file to the final name is what makes apkExists true on the
                // next attempt.
                FileUtils.renameFile(appVersion.getTempApkFile(), appVersion.getApkFile());
                installApk(appVersion);
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
            }
        });
        // A temp file left over from an earlier download is removed before downloading to the same
        // path.
        try {
            File file = appVersion.getTempApkFile();
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }
        downloader.download(appVersion.getDownloadUrl(), appVersion.getTempApkFile());

    }
}
