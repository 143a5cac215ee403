/*
 * One-method contract: handler receives the page's message and answers through callback.
 */
package com.talvidex.lenwave.shopping.jsbridge;

import org.json.JSONObject;

/**
 * 处理网页发来的、没有指定 api 的消息；callback 把应答送回网页。
 */
public interface JSBridgeHandler {
    void handler(JSONObject data, JSBridgeCallback callback);
}
