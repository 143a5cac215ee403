/*
 * Routes a URL string to an in-app screen, the app's own scheme handler or a web view. Both
 * methods share the same dispatch on a lower-cased copy of the URL. They differ only in how an
 * ordinary web link is shown: openLink uses WebNavigator.WebLauncher, and openLinkWithDialog uses
 * a WebViewBrowser configured through its builder. URLs that are empty, or that start with neither
 * the custom scheme nor http, are ignored.
 */
package com.talvidex.lenwave.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvidex.lenwave.activities.MallWebActivity;
import com.talvidex.lenwave.activities.WebNavigator;
import com.talvidex.lenwave.activities.WebViewBrowser;

public class LinkOpener {

    public static void openLink(final Context context, final String url) {
        if (Validator.isEmpty(url))
            return;

        // Custom-scheme links become an implicit intent carrying only the data URI. A failure such
        // as no matching activity is caught and printed, so the caller is not interrupted.
        if (url.toLowerCase().startsWith("iptapp")) {
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.toLowerCase().startsWith("http")) {
            // The http test also matches https links; the two shop prefixes below are checked only
            // in plain http form, and neither branch passes the original URL on.
            if (url.toLowerCase().startsWith("http://pmall.shop.example")) {
                Intent intent = new Intent(context, MallWebActivity.class);
                context.startActivity(intent);

            } else if (url.toLowerCase().startsWith("http://buy.shop.example")) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("iptapp://mall/home"));
                context.startActivity(intent);
            } else {
                new WebNavigator.WebLauncher(context).open(url);
            }
        }
    }

    public static void openLinkWithDialog(final Context context, final String url) {
        if (Validator.isEmpty(url))
            return;

        if (url.toLowerCase().startsWith("iptapp")) {
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.toLowerCase().startsWith("http")) {
            if (url.toLowerCase().startsWith("http://pmall.shop.example")) {
                Intent intent = new Intent(context, MallWebActivity.class);
                context.startActivity(intent);

            } else if (url.toLowerCase().startsWith("http://buy.shop.example")) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("iptapp://mall/home"));
                context.startActivity(intent);
            } else {
                // This builder adds auth, hides the back title, centres an automatic title and
                // registers for events before launching.
                new WebViewBrowser.Builder(context)
                        .setAddAuth(true)
                        .setHideBackTitle(true)
                        .setCenterAutoTitle(true)
                        .setUrl(url)
                        .setNeedRegisterEvent(true)
                        .build()
                        .launch();
            }
        }
    }
}
