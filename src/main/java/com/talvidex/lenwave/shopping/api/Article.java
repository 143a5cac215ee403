/*
 * Bridge handlers callable from web content: one opens the goods detail screen for a URL and id,
 * and the other broadcasts a showArticle event on the default EventBus.
 */
package com.talvidex.lenwave.shopping.api;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.talvidex.lenwave.shopping.activity.MallGoodsDetailActivity;
import com.talvidex.lenwave.shopping.jsbridge.JSBridgeBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class Article extends JSBridgeBase {

    public Article(Context context, WebView webView) {
        super(context, webView);
    }

    /**
     * 开启文章详情
     */
    public void JSBAPI_openArticleDetail(JSONObject jsonObject){
        // Both keys are required; if either is missing or has the wrong type, the JSONException is
        // only logged and no screen opens.
        Intent intent = new Intent(webViewContext, MallGoodsDetailActivity.class);
        try {
            intent.putExtra("url", jsonObject.getString("url"));
            intent.putExtra("id", jsonObject.getInt("id"));
            webViewContext.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 通知显示文章
     */
    public void JSBAPI_showArticle(JSONObject jsonObject){
        // The argument is ignored; subscribers match on the tag, and the posted Object carries no
        // data.
        EventBus.getDefault().post(new Object(),"showArticle");
    }
}
