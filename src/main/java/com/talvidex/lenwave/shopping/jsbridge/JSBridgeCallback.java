package com.talvidex.lenwave.shopping.jsbridge;

import org.json.JSONObject;

/**
 * 消息的应答。网页对 JSBridge.send 的应答为 {"data": "<网页应答的 JSON 文本>"}。
 */
public interface JSBridgeCallback {
    void callBack(JSONObject data);
}
