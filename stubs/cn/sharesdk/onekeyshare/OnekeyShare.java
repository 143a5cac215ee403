// Stand-in for ShareSDK's OnekeyShare dialog (MobTech, not served).
// show(Context) opens a plain list dialog of the platforms that are not hidden (plus the customer
// logo entry, if set), over the activity on top (MobSDK's), as the real list comes up over it.
// Picking a platform fills Platform.ShareParams from the setters, lets the
// ShareContentCustomizeCallback change them, and shares through Platform.share, whose result
// (system property stub.share.result, see Platform) reaches the callback. No other properties.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnekeyShare {
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone",
            "Facebook", "FacebookMessenger", "Twitter", "GooglePlus"};

    private final Set<String> hidden = new HashSet<String>();
    private String title, titleUrl, text, url, imagePath, imageUrl;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;
    private String logoLabel;
    private View.OnClickListener logoListener;

    /**
     * Does nothing in this stub, unlike OnekeyShare, which stops authorization from going through
     * the platform's installed client (SSO).
     */
    public void disableSSOWhenAuthorize() {
    }

    public void addHiddenPlatform(String platform) {
        hidden.add(platform);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /**
     * The logo bitmap is ignored here, so the panel lists only the label as a text row, while
     * OnekeyShare shows the logo image with its label.
     */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        this.logoLabel = label;
        this.logoListener = listener;
    }

    public void show(Context context) {
        final List<String> items = new ArrayList<String>();
        for (String name : PLATFORMS) {
            if (!hidden.contains(name)) {
                items.add(name);
            }
        }
        if (logoListener != null) {
            items.add(logoLabel);
        }
        new AlertDialog.Builder(MobSDK.topActivity() != null ? MobSDK.topActivity() : context)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (logoListener != null && which == items.size() - 1) {
                            logoListener.onClick(null);
                        } else {
                            share(ShareSDK.getPlatform(items.get(which)));
                        }
                    }
                })
                .show();
    }

    private void share(Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        if (title != null) params.setTitle(title);
        if (titleUrl != null) params.setTitleUrl(titleUrl);
        if (text != null) params.setText(text);
        if (url != null) params.setUrl(url);
        if (imagePath != null) params.setImagePath(imagePath);
        if (imageUrl != null) params.setImageUrl(imageUrl);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        platform.setPlatformActionListener(callback);
        platform.share(params);
    }
}
