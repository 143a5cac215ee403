/*
 * Settings screen built as a static list of items whose clicks are routed by title resource:
 * upgrade checks for a new version, language opens a locale picker, and password opens the
 * change-password screen. ConfigStore keeps the chosen language under the key language. That key
 * is read when the picker opens and written when a new locale is applied. The upgrade path shows
 * the release note and then either opens an APK that was already downloaded or downloads it first
 * under a progress dialog and opens it. Changing the language refreshes the title and the items
 * through onRefresh.
 */
package com.talvidex.lenwave.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ConfigStore;
import com.talvidex.lenwave.core.net.FileDownloader;
import com.talvidex.lenwave.core.util.RegionUtils;
import com.talvidex.lenwave.core.version.AppVersion;
import com.talvidex.lenwave.core.version.VersionChecker;
import com.talvidex.lenwave.views.ItemInfo;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.listviews.StaticLinearListView;

import java.util.ArrayList;
import java.util.Locale;

public class SettingActivity extends BaseActivity {

    private ConfigStore settingsStore;

    private StaticLinearListView itemList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar(R.id.bar);
        initViews();
        // Created after initViews, so nothing called from initViews may use settingsStore; it is
        // first read when the language dialog opens.
        settingsStore = new ConfigStore(this);
    }


    @Override
    protected void initViews() {
        itemList = (StaticLinearListView) findViewById(R.id.containerView);
        // Adding or reordering items shifts what getItem(5) below returns.
        itemList.addSectionDivider();
        itemList.addItem(new ItemInfo(R.string.change_password));
        itemList.addItem(new ItemInfo(R.string.share_app));
        itemList.addItem(new ItemInfo(R.string.lenwave_message));
        itemList.addItem(new ItemInfo(R.string.change_language));
        itemList.addSectionDivider();
        itemList.addItem(new ItemInfo(R.string.about));
        itemList.addItem(new ItemInfo(R.string.upgrage));
        itemList.setOnItemClickListener(new StaticLinearListView.ItemClickListener() {
            @Override
            public void onItemClick(View view, ItemInfo info) {
                // Routing is by title resource, so share_app and lenwave_message have no branch
                // and do nothing on click.
                if (info.getTitleRes() == R.string.upgrage) {
                    checkForUpdate();
                    // The badge is hidden as soon as the check starts, whatever the check finds.
                    hideBadge(view);
                } else if (info.getTitleRes() == R.string.change_language) {
                    showLanguageDialog();
                } else if (info.getTitleRes() == R.string.change_password) {
                    openChangePassword();
                } else if (info.getTitleRes() == R.string.about) {
                }
            }
        });
        updateUpgradeBadge(itemList.getItem(5));
    }

    @Override
    protected void onRefresh() {
        setTitle(R.string.settings);
        itemList.refreshItems();
    }


    /**
     * 更新升级标志
     */
    private void updateUpgradeBadge(ItemInfo info) {
        View view = info.getView();
        ImageView imgview = ((ImageView) view.findViewById(R.id.im_image_bag));
        // INVISIBLE rather than GONE keeps the row layout the same whether or not an update
        // exists.
        imgview.setVisibility(new VersionChecker(this, null).hasUpdate() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 隐藏标记
     */
    private void hideBadge(View view) {
        ImageView imgview = ((ImageView) view.findViewById(R.id.im_image_bag));
        if (imgview != null) {
            imgview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 检查新版本并提示升级
     */
    private void checkForUpdate() {
        final VersionChecker checker = new VersionChecker(SettingActivity.this, null);
        // No dialog appears when no latest version is known or when hasUpdate reports false.
        final AppVersion appVersion = checker.getLatestVersion();
        if (appVersion == null) {
            return;
        }
        if (checker.hasUpdate()) {
            AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this)
                    .setTitle((getString(R.string.new_version) + appVersion.getVersion()));
            // Colors are set in the show listener because the title, content and button views are
            // reached through the shown MaterialDialog.
            builder.setOnShowListener(shown -> {
                MaterialDialog md = (MaterialDialog) shown;
                md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.google_red));
                md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.colorText));
                md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
                md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
            });
            builder.setMessage(checker.getLatestVersion().getNote())
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reuses an APK file that is already present; otherwise it downloads
                            // the file first and opens it on success.
                            if (appVersion.apkExists()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(appVersion.getApkFile()),
                                        "application/vnd.android.package-archive");
                                startActivity(intent);
                            } else {
                                downloadLatestVersion();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null);
            builder.show();

        }
    }

    /***
     * 下载最新版本
     */
    private void downloadLatestVersion() {
        final ProgressDialog progress = new ProgressDialog(this);
        // Not cancelable, so only onSuccess or onFailure closes it.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.downloading));
        progress.show();
        // A new VersionChecker is asked again for the latest version, whose URL and APK file drive
        // the download.
        final AppVersion appVersion = new VersionChecker(this, null).getLatestVersion();
        FileDownloader fileDownloader = new FileDownloader();
        fileDownloader.setListener(new FileDownloader.DownloadListener() {

            @Override
            public void onLoading(long total, long current) {
                // The size is total/1024/1000 in integer division, and the percent is
                // current/total times 100; e.g. total 5,120,000 and current 2,560,000 show 5 and
                // 50%.
                progress.setMessage(getString(R.string.file_size) + total / 1024 / 1000
                        + getString(R.string.downloading_progress)
                        + (int) (1.0 * current / total * 100) + "%");
            }

            @Override
            public void onSuccess(Object t) {
                progress.dismiss();
                ToastUtil.showToast(getString(R.string.download_succeed));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(appVersion.getApkFile()), "application/vnd.android.package-archive");
                startActivity(intent);
            }

            @Override
            public void onFailure() {
                progress.dismiss();
            }
        });
        fileDownloader.download(appVersion.getDownloadUrl(), appVersion.getApkFile());
    }

    /**
     * 修改语言选择
     */
    private void showLanguageDialog() {

        ArrayList<String> languages = new ArrayList<>();
        final ArrayList<Locale> locale = new ArrayList<>();
        final String[] language = getResources().getStringArray(R.array.languages);
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this)
                .setTitle(R.string.language);
        builder.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
        });
        // Stays -1, so no option is preselected, when the stored code matches no entry.
        int checked = -1;
        // Falls back to zh_CN when no language has been saved yet.
        String lang = settingsStore.getString("language", "zh_CN");
        for (int i = 0; i < language.length; i++) {
            String item = language[i];
            // Each array entry is split at the comma: the first part is the locale code, which is
            // matched against the stored value and parsed into the Locale list; the second part is
            // the label shown in the dialog.
            String lan = item.split(",")[0];
            languages.add(item.split(",")[1]);
            locale.add(RegionUtils.parseLocale(lan));
            if (lan.equals(lang)) {
                checked = i;
            }
        }
        final int finalChecked = checked;
        builder.setSingleChoiceItems(languages.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking the language that is already selected does nothing; any other pick
                // applies its locale and refreshes the screen.
                if (finalChecked != which) {
                    applyLocale(locale.get(which));
                    onRefresh();
                }
            }
        });
        builder.show();
    }

    private void applyLocale(Locale l) {
        RegionUtils.setLocale(this, l);
        // Saved in Locale.toString form, e.g. zh_CN, which is what showLanguageDialog compares
        // with the array codes the next time it opens.
        settingsStore.putString("language", l.toString());
    }

    /**
     * 打开修改密码页面
     */
    private void openChangePassword() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.transparent;
    }
}
