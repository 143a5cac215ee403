/*
 * Three page-loading hooks; an implementation receives each WebViewClient event that JSBridge
 * forwards to it.
 */
package com.talvidex.lenwave.shopping.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 页面加载事件，由 JSBridge 的 WebViewClient 转给 init 时传入的对象。
 */
public interface JSBridgeInteface {
    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);
}
