/*
 * Shows a web page in a full-screen WebView with a title bar and a back button. readIntent takes
 * the URL and header text from the intent. initWebView then sets up the views, turns on
 * JavaScript, DOM storage, file access and an application cache in the app's cache directory, and
 * loads the URL if there is one. The back button finishes the activity.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.views.TapTextView;

//活动更多的详情页面
public class Event_See_more_UI extends BaseActivity {
    private WebView webView;
    private String url;
    private RelativeLayout backButton;
    private TapTextView titleView;
    private String subTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_see_more_ui);
        readIntent();
        initWebView();
    }

    /**
     * Both fields stay null when there is no intent, and a null subtitle is passed to the title
     * view as is.
     */
    public void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("web_URL");
            subTitle = intent.getStringExtra("subTitle");
        }
    }

    public void initWebView() {
        webView = (WebView) findView(R.id.webview);
        backButton = (RelativeLayout) findView(R.id.back_button);
        titleView = (TapTextView) findView(R.id.textview);
        titleView.setText(subTitle);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        // The cache is capped at 8 MB (1024 * 1024 * 8 = 8,388,608 bytes).
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // With an empty or missing URL nothing is loaded, and the plain client set above stays in
        // place.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            //链接在当前WebView内打开
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
