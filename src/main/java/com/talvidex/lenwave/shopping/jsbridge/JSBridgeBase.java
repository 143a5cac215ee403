package com.talvidex.lenwave.shopping.jsbridge;

import android.content.Context;
import android.webkit.WebView;

/**
 * Base of the page-callable APIs in com.talvidex.lenwave.shopping.api. A page call
 * JSBridge.call("Device", "play", data) reaches Device.JSBAPI_play(JSONObject data); JSBridge
 * builds the API object with this (Context, WebView) constructor.
 */
public class JSBridgeBase {
    protected Context webViewContext;

    public JSBridgeBase(Context context, WebView webView) {
        this.webViewContext = context;
    }
}
