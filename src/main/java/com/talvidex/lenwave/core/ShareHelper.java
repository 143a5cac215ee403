/*
 * Opens the share SDK's one-key share dialog in several preset configurations and lets the user
 * pick a platform. Each public method builds a fresh OnekeyShare, hides platforms, sets title,
 * link, text and image, then installs a callback that adjusts the content for specific platform
 * names just before sending. Most methods pick the hidden platforms through hideUnwantedPlatforms
 * based on the region; shareToWechat uses its own fixed list. Some methods also add a custom logo
 * entry to the dialog that opens PublishedActivity with the same content. show is always the last
 * call, after all settings are in place.
 */
package com.talvidex.lenwave.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.PublishedActivity;
import com.talvidex.lenwave.core.util.RegionUtils;
import com.talvidex.lenwave.utils.Validator;

import java.util.ArrayList;
import java.util.Arrays;

public class ShareHelper {

    /**
     * Shorthand for shareWithOptions with no result listener and no custom logo entry.
     */
    public static void share(final Context context, String title, String text, String url, final String... imagePaths) {
        shareWithOptions(context, title, text, url, null, false, imagePaths);
    }

    /**
     * Each field is set only when its argument is non-null, so the SDK keeps its own value for
     * anything passed as null; url fills both the title link and the page link.
     */
    public static void shareWithOptions(final Context context, String title, final String text, final String url, final PlatformActionListener listener, boolean useCustomerLogo, final String... imagePaths) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        hideUnwantedPlatforms(context, oks);

        if(title != null) {
            oks.setTitle(title);
        }

        if(url != null) {
            oks.setTitleUrl(url);
        }

        if(text != null) {
            oks.setText(text);
        }

        if (url != null) {
            oks.setUrl(url);
        }

        oks.setCallback(listener);
        // Only the first path is attached. Calling with no paths passes an empty, non-null array,
        // which attaches none.
        if (imagePaths != null && imagePaths.length > 0) {
            oks.setImagePath(imagePaths[0]);
        }
        // The logo entry gets the whole imagePaths array, so it can forward every path even though
        // the dialog itself attaches only the first.
        if (useCustomerLogo) {
            addCustomerLogo(context, oks, title, text, url, imagePaths);
        }

        // Runs per chosen platform at share time; for "WechatMoments" the title is swapped for the
        // text when text is non-null, and every other platform keeps the values set above.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("WechatMoments".equals(platform.getName())) {
                    if (text != null) {
                        paramsToShare.setTitle(text);
                    }
                }
            }
        });
        // Must stay last: settings made after show would not be in the dialog that is already
        // open.
        oks.show(context);
    }

    /**
     * Like shareWithOptions but the image is given as a URL instead of a local path, and no custom
     * logo entry is added.
     */
    public static void shareWebWithImage(final Context context, String title, final String text, final String url, String imageUrl, PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        hideUnwantedPlatforms(context, oks);

        if (title != null) {
            oks.setTitle(title);
        }

        if (url != null) {
            oks.setTitleUrl(url);
        }

        if(text != null) {
            oks.setText(text);
        }

        oks.setCallback(listener);
        if (imageUrl != null) {
            oks.setImageUrl(imageUrl);
        }
        if (url != null) {
            oks.setUrl(url);
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {


                // This platform gets the link inside the text and an empty page link: text "Run"
                // with url "u" becomes "Runu", and a null part counts as "".
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText((text != null ? text : "") + (url != null ? url : ""));
                    paramsToShare.setUrl("");
                } else if ("WechatMoments".equals(platform.getName()) || "Wechat".equals(platform.getName())) {
                    String wechatUrl = url;
                }
            }
        });
        oks.show(context);
    }

    /**
     * Adds a dialog entry with a bundled icon and label; tapping it skips the share platforms and
     * opens PublishedActivity with the content as intent extras.
     */
    private static void addCustomerLogo(final Context context, OnekeyShare oks, final String title, final String text, final String url, final String... imagePaths) {
        oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.ssdk_oks_classic_hisport), context.getString(R.string.dynamic), new View.OnClickListener() {
            public void onClick(View v) {
                // Every path in imagePaths goes into "image_list", in order.
                ArrayList<String> imagePathList = new ArrayList<String>();
                imagePathList.addAll(Arrays.asList(imagePaths));
                Intent intent = new Intent(context, PublishedActivity.class);
                intent.putStringArrayListExtra("image_list", imagePathList);
                // "type" is sent only when a title is present; empty or null text and url are left
                // out rather than sent empty.
                if (!Validator.isEmpty(title)) {
                    intent.putExtra("title", title);
                    intent.putExtra("type", 2);
                }
                if (!Validator.isEmpty(text)) {
                    intent.putExtra("text", text);
                }
                if (!Validator.isEmpty(url)) {
                    intent.putExtra("url", url);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * shareContent is used as both the title link and the page link, while shareUrl only reaches
     * the custom logo entry.
     */
    public static void shareFull(final Context context,String title, final String content, String shareTitle, final String intentTitle,  final String shareContent, final String shareUrl, final String path, final PlatformActionListener listener){
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        hideUnwantedPlatforms(context, oks);

        if (shareTitle != null) {
            oks.setTitle(title);
        }

        if (shareContent != null) {
            oks.setTitleUrl(shareContent);
        }

        if(intentTitle != null) {
            oks.setText(content);
        }

        if (shareContent != null) {
            oks.setUrl(shareContent);
        }

        oks.setCallback(listener);
        if (path != null) {
            oks.setImagePath(path);
        }
        // The first platform name gets intentTitle followed by shareContent as its text and an
        // empty page link; "WechatMoments" gets intentTitle as its title when it is non-null.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("SinaWeibo".equals(platform.getName()) ) {
                    paramsToShare.setText((intentTitle != null ? intentTitle : "") + shareContent);
                    paramsToShare.setUrl("");
                } else if ("WechatMoments".equals(platform.getName())) {
                    if (intentTitle != null) {
                        paramsToShare.setTitle(intentTitle);
                    }
                }
            }
        });
        // Unlike shareWithOptions, the logo entry is added unconditionally, with path as its only
        // image.
        addCustomerLogo(context, oks, shareTitle, intentTitle, shareUrl, path);
        oks.show(context);
    }

    /**
     * Hides a fixed set of platforms without checking the region, so "Wechat" and "WechatMoments"
     * stay visible along with any platform not listed here.
     */
    public static void shareToWechat(final Context context, final String title, final String content, final String url, final String image_url, PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("GooglePlus");
        oks.addHiddenPlatform("Twitter");
        oks.addHiddenPlatform("FacebookMessenger");
        oks.addHiddenPlatform("Facebook");
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform("QQ");
        oks.addHiddenPlatform("QZone");

        if (title != null) {
            oks.setTitle(title);
        }

        if(url != null) {
            oks.setTitleUrl(url);
        }

        if(content != null) {
            oks.setText(content);
        }

        if (url != null) {
            oks.setUrl(url);
        }

        oks.setCallback(listener);
        if (image_url != null) {
            oks.setImageUrl(image_url);
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("WechatMoments".equals(platform.getName())) {
                    if (title != null) {
                        paramsToShare.setTitle(title);
                    }
                }
            }
        });
        oks.show(context);
    }

    /**
     * The two regions hide disjoint sets: the domestic branch hides four platform names, the other
     * branch hides five, including both "Wechat" names.
     */
    private static void hideUnwantedPlatforms(Context context, OnekeyShare oks){
        if (RegionUtils.isDomesticRegion()) {
            oks.addHiddenPlatform("GooglePlus");
            oks.addHiddenPlatform("Twitter");
            oks.addHiddenPlatform("FacebookMessenger");
            oks.addHiddenPlatform("Facebook");
        } else {
            oks.addHiddenPlatform("SinaWeibo");
            oks.addHiddenPlatform("QQ");
            oks.addHiddenPlatform("WechatMoments");
            oks.addHiddenPlatform("Wechat");
            oks.addHiddenPlatform("QZone");
        }
    }
}
