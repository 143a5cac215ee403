/*
 * Abstract base for web screens that exchange messages with page JavaScript. Subclasses call
 * initBridge with an object and their WebView; it builds a JSBridge on that view and registers a
 * handler that takes no action on incoming messages.
 */
package com.talvidex.lenwave.shopping.activity;

import android.webkit.WebView;

import com.talvidex.lenwave.activities.BaseWebViewActivity;
import com.talvidex.lenwave.shopping.jsbridge.JSBridge;
import com.talvidex.lenwave.shopping.jsbridge.JSBridgeCallback;
import com.talvidex.lenwave.shopping.jsbridge.JSBridgeHandler;

import org.json.JSONObject;

public abstract class JsBridgeActivity extends BaseWebViewActivity {
    protected JSBridge jsBridge;

    protected void initBridge(Object object, WebView webView) {
        jsBridge = new JSBridge(this, webView);
        // Messages reaching this handler get no reply, because the callback is never invoked.
        jsBridge.init(object, new JSBridgeHandler() {
            @Override
            public void handler(JSONObject json, JSBridgeCallback callback) {
            }
        });
    }



}
