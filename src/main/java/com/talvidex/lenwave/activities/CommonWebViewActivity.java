/*
 * Shows a web page in a WebView that has a JavaScript bridge, set up entirely from Intent extras
 * read in onCreate. onCreate builds the views and attaches the bridge, applies the title-bar
 * extras, and may register for EventBus events. It then either loads the url after a short delay,
 * or first requests a policy, stores it as a cookie for the url, and loads afterwards. The bridge
 * client routes each link to another activity, to a new browser, or into this same view. Toolbar
 * clicks and destruction are sent as broadcasts carrying the tag, and data posted under "web_data"
 * is passed on to page scripts through the bridge.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.PolicyEntity;
import com.talvidex.lenwave.entities.WebDataEntity;
import com.talvidex.lenwave.presenter.PolicyPresenter;
import com.talvidex.lenwave.shopping.activity.JsBridgeActivity;
import com.talvidex.lenwave.shopping.jsbridge.JSBridgeInteface;
import com.talvidex.lenwave.upload.KeyValue;
import com.talvidex.lenwave.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CommonWebViewActivity extends JsBridgeActivity {

    /**
     * Values put under "event_click" in the toolbar broadcasts: 1 for a left click, 2 for a title
     * click.
     */
    public static final Integer LEFT_EVENT = 1;
    public static final Integer RIGHT_EVENT = 2;
    boolean needAuth;
    private ProgressBar progressBar;
    private WebView webView;
    private String title;
    private String url;
    private String backTitle;
    private String rightToolBarText;
    private String tag;
    private int leftRes;
    private int rightRes;
    private int leftToolBarText;
    private boolean backAutoTitle = false;
    private boolean centerAutoTitle = false;
    private boolean hideBackTitle = false;
    private boolean backEnabled = true;
    private boolean needRegisterEvent = false;
    /**
     * Loads the url field on message 1. Every load in onCreate and in the policy callbacks goes
     * through this delayed message, so the url is read when the message runs, not when it is
     * posted.
     */
    private Handler openPageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                openWebPage(url);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setToolbar(R.id.bar);
        // Runs before the extras are read, so the bridge and WebView settings are in place before
        // any load is posted.
        initViews();
        tag = getIntent().getStringExtra("tag");
        url = getIntent().getStringExtra("url");
        backAutoTitle = getIntent().getBooleanExtra("backAutoTitle", false);
        centerAutoTitle = getIntent().getBooleanExtra("centerAutoTitle", false);
        applyTitleExtras();
        needRegisterEvent = getIntent().getBooleanExtra("isNeedRegisterEvent", false);
        // Only an instance registered here receives RefreshWebView and onReceiverData.
        if (needRegisterEvent) EventBus.getDefault().register(this);
        needAuth = getIntent().getBooleanExtra("isAddAuth", false);
        // With isAddAuth the load waits for the policy callback, and both success and failure
        // still load the page 50 ms later. Without it the page loads after 20 ms.
        if (needAuth) {
            checkPolicy();
        } else openPageHandler.sendEmptyMessageDelayed(1, 20);
    }

    @Subscriber(tag = "mRefreshWebViewEvent")
    public void RefreshWebView(KeyValue event) {
        webView.reload();
    }

    @Override
    protected void initViews() {
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.webView = (WebView) findViewById(R.id.webview);
        // The bridge client set here handles page-finished and URL-override events; the chrome
        // client set next handles progress and titles.
        initBridge(new JsBridgeClient(), webView);
        this.webView.setWebChromeClient(new ProgressChromeClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    public void openWebPage(String mUrl) {
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        webView.setInitialScale(80);
        this.webView.loadUrl(mUrl);
    }


    @Override
    protected WebView getWebView() {
        return this.webView;
    }

    /**
     * Back first steps through the WebView's history. Only on the first page, and with backEnabled
     * false, is the key consumed without leaving.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (this.webView.canGoBack()) {
                webView.goBack();
                return true;
            } else if (!backEnabled) return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onLeftClick() {
        // The opener tells pages apart by tag, because every page sends on the same action string.
        Intent intent = new Intent("com.talvidex.lenwave.activities.WebViewBrowser.Action");
        intent.putExtra("event_click", LEFT_EVENT);
        intent.putExtra("tag", tag);
        sendBroadcast(intent);// 发送广播
    }

    @Override
    public void onTitleClick() {
        Intent intent = new Intent("com.talvidex.lenwave.activities.WebViewBrowser.Action");
        intent.putExtra("event_click", RIGHT_EVENT);
        intent.putExtra("tag", tag);
        sendBroadcast(intent);// 发送广播
    }

    class JsBridgeClient implements JSBridgeInteface {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Replaces any title given in the extras with the document's own title once loading
            // ends.
            String title = view.getTitle();
            getTitleBar().setTitle(title);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL starting with "iptapp:" is handed to an implicit Intent carrying it as data.
            // Returning true keeps the WebView from loading it.
            if (url.startsWith("iptapp:")) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.toLowerCase().indexOf("iptopen=true") > 0) {
                WebViewBrowser build = new WebViewBrowser.Builder(CommonWebViewActivity.this)
                        .setUrl(url)
                        .setHideBackTitle(true)
                        .setCenterAutoTitle(true)
                        .build();
                build.launch();
            } else view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 100 hides the bar, and any lower value shows it again, so a later reload shows
            // progress once more.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if ((progressBar.getVisibility()) == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles reported while the page loads also overwrite the bar title.
            getTitleBar().setTitle(title);
        }
    }

    /**
     * Icons are set only for resource ids above the default 0. The right text and the title are
     * set only when they are non-empty.
     */
    private void applyTitleExtras() {
        backTitle = getIntent().getStringExtra("backTitle");
        title = getIntent().getStringExtra("title");
        leftRes = getIntent().getIntExtra("leftRes", 0);
        rightRes = getIntent().getIntExtra("rightRes", 0);
        rightToolBarText = getIntent().getStringExtra("rightToolBarText");
        leftToolBarText = getIntent().getIntExtra("leftToolBarText", 0);
        hideBackTitle = getIntent().getBooleanExtra("hideBackTitle", false);
        if (leftRes > 0) {
            getTitleBar().setLeftIcon(leftRes);
        }
        if (rightRes > 0) {
            getTitleBar().setRightIcon(rightRes);
        }
        if (!Validator.isEmpty(rightToolBarText)) {
            getTitleBar().setRightText(rightToolBarText);
        }
        if (leftToolBarText > 0) {

        }
        if (!Validator.isEmpty(title)) {
            getTitleBar().setTitle(title);
        }
    }

    private void checkPolicy() {
        PolicyPresenter mPolicyPresenter = new PolicyPresenter(this, new PolicyPresenter.PolicyCallback() {
            @Override
            public void onSuccess(PolicyEntity policyEntity) {
                if (policyEntity != null) {
                    // A null entity skips the cookie, but the page still loads.
                    setPolicyCookie(url, policyEntity.getPolicy());
                }
                openPageHandler.sendEmptyMessageDelayed(1, 50);
            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(CommonWebViewActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                openPageHandler.sendEmptyMessageDelayed(1, 50);
            }
        });
        mPolicyPresenter.requestPolicy();
    }

    /**
     * Clears every cookie in the app's shared CookieManager before setting a single policy cookie
     * for the url. Before Lollipop, CookieSyncManager has to exist before use, and sync writes the
     * cookie out.
     */
    public void setPolicyCookie(String url, String policy) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        String value = "X-HYD-Policy=" + policy;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, value);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Subscriber(tag = "web_data")
    public void onReceiverData(WebDataEntity dataEntity) {
        if (dataEntity != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("count", dataEntity.count);
                object.put("duration", dataEntity.duration);
                object.put("calorie", dataEntity.calorie);
                object.put("guid", dataEntity.guid);
                object.put("state", dataEntity.state);
                object.put("numberOfTrips", dataEntity.numberOfTrips);
                object.put("maxCountOfTrips", dataEntity.maxCountOfTrips);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsBridge.send(dataEntity.methodName, object, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Tells the page it is going away while the bridge and WebView still exist.
        jsBridge.send("destroy", null, null);
        // With no event_click, this tells the browser that opened the page that it is closed.
        Intent closed = new Intent("com.talvidex.lenwave.activities.WebViewBrowser.Action");
        closed.putExtra("tag", tag);
        sendBroadcast(closed);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
