/*
 * Shows the store website in a WebView. Every page opened from here carries the session token,
 * URL-encoded, as the "sn" query parameter. onCreate builds the toolbar and WebView, then
 * loadHandler loads the home page through openWebPage 500 ms later. Links stay in the same
 * WebView, page progress drives the progress bar, and page titles become the toolbar title. Back
 * navigation walks the WebView history first, the close text leaves the screen, and the right
 * toolbar icon opens a menu of store pages.
 */
package com.talvidex.lenwave.activities;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.views.CallbackHolder;
import com.talvidex.lenwave.views.popup.ButtonPopup;

import java.net.URLEncoder;

public class MallWebActivity extends BaseWebViewActivity {

    private ProgressBar progressBar;
    private WebView webView;
    private CallbackHolder loadingDialog;
    private String url;

    /**
     * Message 1 loads the stored url; onCreate posts it with a delay, so the first load runs after
     * onCreate has returned.
     */
    private Handler loadHandler = new Handler() {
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
        initTitleBar();
        initViews();

        // The token is read once here for the first page; each showMenu choice reads it again for
        // its own load.
        url = "https://store.example/?sn=" + URLEncoder.encode(AuthSession.getAuthToken());
        loadHandler.sendEmptyMessageDelayed(1, 500);
    }


    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new MallWebViewClient());
        webView.setWebChromeClient(new MallWebChromeClient());
        // JavaScript is on, and wide viewport with overview mode fits the page to the screen
        // width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is enabled only for debuggable builds, and only on KitKat
            // or newer, where the call exists.
            if (0 != (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public void openWebPage(String url) {
        progressBar.setProgress(0);
        progressBar.setMax(100);
        // Before each load, resets progress to 0 out of 100 and sets the initial scale to 80
        // percent.
        webView.setInitialScale(80);
        webView.loadUrl(url);
    }

    @Override
    protected WebView getWebView() {
        return this.webView;
    }

    private class MallWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingDialog = new CallbackHolder(MallWebActivity.this);
            loadingDialog.setListener(new CallbackHolder.Listener() {
            });
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    /**
     * 加载状态(页面、进度条、标题）
     */
    private class MallWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. Any lower value shows it again and updates it, so the next
            // page load brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            getToolbarHelper().setTitle(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key steps through web history first and only leaves the screen when there
            // is none.
            if (goBackInWebView()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftClick() {
        // Opens the page menu anchored to the right toolbar button.
        showMenu(getToolbarHelper().findView(R.id.right_button));
    }

    private boolean goBackInWebView() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    private void initTitleBar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setRightIcon(R.mipmap.ico_more);

        TextView pageTitle = (TextView)getToolbarHelper().findView(R.id.textview);
        pageTitle.setSingleLine();
        // A single line capped at 200 dp keeps long page titles from crowding the other toolbar
        // items.
        pageTitle.setMaxWidth(DensityUtils.dpToPx(this,200.0F));

        getToolbarHelper().findView(R.id.close_textview).setVisibility(View.VISIBLE);
        getToolbarHelper().findView(R.id.close_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close text calls onBackPressed directly rather than goBackInWebView.
                MallWebActivity.this.onBackPressed();
            }
        });

        getToolbarHelper().findView(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike close, the back button steps back in web history first.
                if(!goBackInWebView()){
                    MallWebActivity.this.onBackPressed();
                }
            }
        });
    }

    private void showMenu(View view) {
        // Each menu id loads a store page with a freshly read token: home, order list or address
        // list. Other ids do nothing.
        ButtonPopup.Builder builder = new ButtonPopup.Builder(this).setLayoutId(R.layout.menu_mall).setListener(new ButtonPopup.ButtonClickListener() {
            @Override
            public void onButtonClick(int id) {
                if (id==R.id.action_home){
                    webView.loadUrl("https://store.example/?sn=" + URLEncoder.encode(AuthSession.getAuthToken()));
                }else if (id == R.id.action_orders){
                    webView.loadUrl("https://store.example/order/list?sn=" + URLEncoder.encode(AuthSession.getAuthToken()));
                }else if(id == R.id.action_address){
                    webView.loadUrl("https://store.example/order/addressList?sn=" + URLEncoder.encode(AuthSession.getAuthToken()));
                }
            }
        });

        ButtonPopup popup = builder.build();
        // Each of the three ids handled by the listener above is registered here.
        popup.setOnClickId(R.id.action_home);
        popup.setOnClickId(R.id.action_orders);
        popup.setOnClickId(R.id.action_address);
        popup.show(view, 5);
    }

}
