package com.talvidex.lenwave.shopping.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Message bridge between the page in a WebView and the app. Messages are JSON text: the page
 * posts them to the "JSBridgeNative" interface, the app runs them in the page as script.
 * <p>
 * Page side (window.JSBridge, added to each page when it finishes loading; the document then
 * gets a "JSBridgeReady" event):
 * <ul>
 * <li>JSBridge.call(api, method, data) runs JSBAPI_&lt;method&gt;(data) of the class &lt;api&gt; in
 * com.talvidex.lenwave.shopping.api (a JSBridgeBase), e.g. call("Device", "play", {...}).</li>
 * <li>JSBridge.call(null, null, data, function(reply){...}) goes to the handler given to init.</li>
 * <li>JSBridge.registerHandler(name, function(data, respond){...}) receives send(name, data,
 * callback); respond(reply) answers the callback with {"data": "&lt;reply as JSON text&gt;"}.</li>
 * </ul>
 * Everything from the page runs on the main thread.
 */
public class JSBridge {
    private static final String API_PACKAGE = "com.talvidex.lenwave.shopping.api.";
    private static final String NATIVE_NAME = "JSBridgeNative";
    private static final String PAGE_SCRIPT = "(function(){"
            + "if(window.JSBridge&&window.JSBridge._fromNative)return;"
            + "var callbacks={},handlers={},seq=0;"
            + "function post(m){window." + NATIVE_NAME + ".postMessage(JSON.stringify(m));}"
            + "window.JSBridge={"
            + "call:function(api,method,data,callback){var m={api:api||'',method:method||'',data:data||{}};"
            + "if(callback){m.callbackId='page_'+(++seq);callbacks[m.callbackId]=callback;}post(m);},"
            + "registerHandler:function(name,handler){handlers[name]=handler;},"
            + "_fromNative:function(m){"
            + "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];if(c)c(m.data);return;}"
            + "var h=handlers[m.handlerName];if(!h)return;"
            + "h(m.data,function(reply){if(m.callbackId)post({responseId:m.callbackId,"
            + "data:typeof reply==='string'?reply:JSON.stringify(reply)});});}};"
            + "var e=document.createEvent('Event');e.initEvent('JSBridgeReady',false,false);document.dispatchEvent(e);"
            + "})();";

    private final Context context;
    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, JSBridgeCallback> callbacks = new HashMap<>();
    private final Map<String, JSBridgeBase> apis = new HashMap<>();
    private JSBridgeHandler defaultHandler;
    private int callbackSeq;

    public JSBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Takes the page's messages from the next page load on; the bridge's WebView client adds the
     * page script to each page. A client that is a JSBridgeInteface also gets the page events.
     */
    public void init(Object client, JSBridgeHandler handler) {
        this.defaultHandler = handler;
        webView.addJavascriptInterface(new NativeReceiver(), NATIVE_NAME);
        webView.setWebViewClient(new BridgeClient(client instanceof JSBridgeInteface ? (JSBridgeInteface) client : null));
    }

    public void loadHTML(String url) {
        webView.loadUrl(url);
    }

    /**
     * Calls the page handler registered under handlerName with data (null gives no data). A
     * non-null callback gets the page's answer.
     */
    public void send(String handlerName, JSONObject data, JSBridgeCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String callbackId;
                synchronized (callbacks) {
                    callbackId = "native_" + (++callbackSeq);
                    callbacks.put(callbackId, callback);
                }
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        dispatchToPage(message);
    }

    private void dispatchToPage(JSONObject message) {
        final String script = "window.JSBridge&&window.JSBridge._fromNative(" + message.toString() + ");";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    private void receive(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // the page's answer to send()
        String responseId = message.optString("responseId");
        if (responseId.length() > 0) {
            JSBridgeCallback callback;
            synchronized (callbacks) {
                callback = callbacks.remove(responseId);
            }
            if (callback != null) {
                JSONObject reply = new JSONObject();
                try {
                    reply.put("data", message.optString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.callBack(reply);
            }
            return;
        }

        JSONObject data = message.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        String api = message.optString("api");
        if (api.length() > 0) {
            callApi(api, message.optString("method"), data);
            return;
        }

        if (defaultHandler != null) {
            final String callbackId = message.optString("callbackId");
            defaultHandler.handler(data, new JSBridgeCallback() {
                @Override
                public void callBack(JSONObject reply) {
                    if (callbackId.length() == 0) return;
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("data", reply == null ? "" : reply.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    dispatchToPage(response);
                }
            });
        }
    }

    /**
     * One API object per name and bridge. Unknown APIs or methods are logged and skipped.
     */
    private void callApi(String api, String method, JSONObject data) {
        try {
            JSBridgeBase target = apis.get(api);
            if (target == null) {
                Class<?> type = Class.forName(API_PACKAGE + api);
                if (!JSBridgeBase.class.isAssignableFrom(type)) {
                    return;
                }
                target = (JSBridgeBase) type.getConstructor(Context.class, WebView.class).newInstance(context, webView);
                apis.put(api, target);
            }
            target.getClass().getMethod("JSBAPI_" + method, JSONObject.class).invoke(target, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Public, so the WebView can call postMessage through reflection. */
    public class NativeReceiver {
        @JavascriptInterface
        public void postMessage(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receive(json);
                }
            });
        }
    }

    private class BridgeClient extends WebViewClient {
        private final JSBridgeInteface client;

        BridgeClient(JSBridgeInteface client) {
            this.client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client != null && client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (client != null) client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.evaluateJavascript(PAGE_SCRIPT, null);
            if (client != null) client.onPageFinished(view, url);
        }
    }
}
