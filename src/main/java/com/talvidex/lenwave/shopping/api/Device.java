/*
 * Bridge handlers that pass play and exercise-control requests from web content into the app.
 * JSBAPI_play copies fields from the JSON into an Intent for DetectPlayConditionActivity. The
 * other three forward the raw JSON unchanged on the default EventBus under one tag per action, so
 * each receiver reads the fields itself.
 */
package com.talvidex.lenwave.shopping.api;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.talvidex.lenwave.activities.DetectPlayConditionActivity;
import com.talvidex.lenwave.device.callback.OfficialScoreUploader;
import com.talvidex.lenwave.shopping.jsbridge.JSBridgeBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class Device extends JSBridgeBase {

    public Device(Context context, WebView webView) {
        super(context, webView);
    }

    /**
     * 更新排名、刷新排名
     */
    public void JSBAPI_refreshRank(JSONObject jsonObject){
        EventBus.getDefault().post(jsonObject,"receiver_rank");
    }


    /**
     * 播放
     */
    public void JSBAPI_play(JSONObject jsonObject){
            try {
                // Every field read with a getX call is required; the first missing or mistyped one
                // throws, nothing after it runs and no activity starts.
                int game = jsonObject.getInt("game");
                int deviceType = jsonObject.getInt("deviceType");
                int mode = jsonObject.getInt("mode");
                int modeArgs = jsonObject.getInt("modeArgs");
                boolean force = jsonObject.getBoolean("force");
                String callback = jsonObject.getString("callback");
                int allowCount = jsonObject.getInt("allowCount");
                // title, backgroundUrl and eventId come from the nested event object and the other
                // values from the top level, e.g. {game:1, mode:2, ..., event:{title:T,
                // backgroundUrl:u, eventId:7}}.
                JSONObject event = jsonObject.getJSONObject("event");
                String title = event.getString("title");
                String backgroundUrl = event.getString("backgroundUrl");
                int eventId = event.getInt("eventId");
                int remanentCount = jsonObject.getInt("remanentCount");
                // checkInfo is the only optional field; optString gives an empty string when it is
                // absent.
                String checkInfo = jsonObject.optString("checkInfo");
                Intent intent = new Intent(webViewContext, DetectPlayConditionActivity.class);
                intent.putExtra("game", game);
                intent.putExtra("mode", mode);
                intent.putExtra("modeArgs", modeArgs);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("force", force);
                intent.putExtra("callback", callback);
                intent.putExtra("allowCount", allowCount);
                intent.putExtra("title", title);
                // The uploader is sent by class name as a plain string extra, not as an object.
                intent.putExtra("uploader", OfficialScoreUploader.class.getName());
                intent.putExtra("backgroundUrl", backgroundUrl);
                intent.putExtra("remanentCount", remanentCount);
                intent.putExtra("eventId", eventId);
                intent.putExtra("checkInfo", checkInfo==null?"":checkInfo);
                webViewContext.startActivity(intent);
            } catch (JSONException e) {
                // A failure is only logged, so the web page gets no reply from this method.
                e.printStackTrace();
            }
    }


    /**
     * 强制结束运动
     */
    public void JSBAPI_stopExit(JSONObject jsonObject){
        // Forwards the whole JSON under the stop_rope_skipping tag, which is the only routing key;
        // the cheat handler below works the same way with invalid_data.
        EventBus.getDefault().post(jsonObject,"stop_rope_skipping");
    }

    /**
     *  作弊
     */
    public void JSBAPI_cheat(JSONObject jsonObject){
        EventBus.getDefault().post(jsonObject,"invalid_data");
    }
}
