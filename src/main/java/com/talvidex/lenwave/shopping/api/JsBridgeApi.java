/*
 * Bridge class that adds no handlers and only passes the context and web view to JSBridgeBase.
 */
package com.talvidex.lenwave.shopping.api;

import android.content.Context;
import android.webkit.WebView;

import com.talvidex.lenwave.shopping.jsbridge.JSBridgeBase;

public class JsBridgeApi extends JSBridgeBase {

    public JsBridgeApi(Context context, WebView webView) {
        super(context, webView);
    }
}
