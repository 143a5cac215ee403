/*
 * Shows the page given by the "url" extra in a WebView. The toolbar title follows the page title,
 * and a progress bar follows loading progress. The back key, the right toolbar icon and the system
 * back action all step back through web history before leaving, while the left "close" button
 * finishes at once. Links open inside the same WebView, and a handler message with what 1 reloads
 * the stored url.
 */
package com.talvidex.lenwave.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talvidex.lenwave.R;

public class TitleWebActivity extends BaseWebViewActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    /**
     * Updated both when the page reports a title and when a page finishes loading.
     */
    private String title;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Requests hardware acceleration for this window, which WebView rendering uses.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initToolbar(R.id.bar);
        initViews();
        // Kept in a field so the handler can reload the same page later.
        url = getIntent().getStringExtra("url");
        getToolbarHelper().setLeftTextRes(R.string.close);
        getToolbarHelper().setRightIcon(R.mipmap.ico_back);
        imageUrl = getIntent().getStringExtra("imageUrl");
        openWebPage(url);
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on. File access is allowed, but from Jelly Bean on, file
        // URLs may not read other files or other origins.
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");//默认编码
        // A fixed user-agent string replaces the WebView default for every request.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; zh-cn; MB525 Build/3.4.2-117)");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //android 5.0以上允许加载混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageWebViewClient());
    }

    @Override
    public void openWebPage(String url) {
        // The bar's range of 0 to 100 matches the progress values WebChromeClient reports. The
        // initial scale is 80 percent.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        webView.setInitialScale(80);
        webView.loadUrl(url);
    }

    @Override
    protected WebView getWebView() {
        return webView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in web history when possible; otherwise default key handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftClick() {
        // Closes the screen regardless of web history.
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRightClick() {
        onBackPressed();
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden at 100 and shown again on the next load below 100, so every
            // navigation shows progress.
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
            // The page title becomes the toolbar title and is kept in the title field.
            getToolbarHelper().setTitle(title);
            TitleWebActivity.this.title = title;
        }
    }

    /**
     * A message with what 1 reloads the stored url through openWebPage, which also resets the
     * progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                openWebPage(url);
            }
        }
    };

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation loads in this same WebView; returning true tells WebView the app
            // has handled the URL.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reads the title again when loading finishes, so the toolbar shows the final document
            // title.
            title = view.getTitle();
            getToolbarHelper().setTitle(title);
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
}
