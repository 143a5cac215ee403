/*
 * Shows one web page in a WebView, with the page URL and an optional share image URL read from the
 * launching intent. Before loading, every cookie is cleared and a cookie holding the auth token is
 * set for the page URL; the page then loads 800 ms later through handler23. Links whose query has
 * iptopen=true open in a new WebActivity, with the auth token added as sn for links on the same
 * host, and all other links load in this view. The page title is kept for the activity title and
 * for sharing, and the right toolbar button shares the page.
 */
package com.talvidex.lenwave.activities;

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
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;

import java.net.URLEncoder;
import java.util.HashMap;

public class WebActivity extends BaseWebViewActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String title;
    private String url;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initToolbar(R.id.bar);
        initViews();

        url = getIntent().getStringExtra("url");
        // The share button is hidden when "Agreement" appears after the first character of the
        // URL; otherwise it shows the share icon.
        if (url.indexOf("Agreement") > 0) {
            getToolbarHelper().findChildView(R.id.right_button).setVisibility(View.GONE);
        } else {
            getToolbarHelper().setRightIcon(R.mipmap.ab_share);
        }

        // The cookie is named X-HYD-Policy and carries the current auth token.
        String cookie = "X-HYD-Policy" + "=" + AuthSession.getAuthToken();
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes cookies left from earlier pages before the new token cookie is set.
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, cookie);

        // Before Lollipop, cookie changes must be synced through CookieSyncManager to reach the
        // WebView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }

        imageUrl = getIntent().getStringExtra("imageUrl");

        // The page loads 800 ms after onCreate, through handler23 and openWebPage.
        handler23.sendEmptyMessageDelayed(1,800);
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        webView = (WebView)findViewById(R.id.webview);

        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);

        //设置webview推荐使用的窗口，使html界面自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * Resets the progress bar to 0 of 100 and loads the URL at an initial scale of 80 percent.
     */
    @Override
    public void openWebPage(String url) {
        progressBar.setProgress(0);
        progressBar.setMax(100);
        webView.setInitialScale(80);
        webView.loadUrl(url);
    }

    @Override
    protected WebView getWebView() {
        return webView;
    }

    private Handler handler23 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                openWebPage(url);
            }
        }
    };

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again, so a new navigation brings
            // it back.
            if(newProgress==100){
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失

            } else{
                if(progressBar.getVisibility()== View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);//设置进度值
            }
                super.onProgressChanged(view,newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            WebActivity.this.title = title;
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        /**
         * Returns true on every path, so the WebView never navigates on its own: a special link
         * opens a new screen, and anything else, including the starting URL, loads here through
         * loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!isCurrentUrl(url)) {
                if (handleSpecialUrl(url)) {
                    return true;
                }
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The page title sets the activity title and is also the title used when sharing.
            title = view.getTitle();
            setTitle(title);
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
     * Compared case-insensitively with the URL this screen was started with.
     */
    private boolean isCurrentUrl(String url) {
        return this.url.equalsIgnoreCase(url);
    }

    /**
     * False when the starting URL is null or has no host, so no token is added then.
     */
    private boolean isSameHost(Uri uri) {
        String baseHost = this.url == null ? null : Uri.parse(this.url).getHost();
        return !Validator.isEmpty(baseHost) && baseHost.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Returns false, leaving the link to this view, unless the query has iptopen=true. Example: a
     * same-host link with query iptopen=true and no sn gets "&sn=" plus the URL-encoded auth token
     * appended, since its query is not empty; a link on another host opens unchanged.
     */
    private boolean handleSpecialUrl(String pageUrl) {
        Uri uri = Uri.parse(pageUrl);
        String iptopen = uri.getQueryParameter("iptopen");
        String sn = uri.getQueryParameter("sn");
        if (!"true".equalsIgnoreCase(iptopen))
            return false;

        if (Validator.isEmpty(sn) && isSameHost(uri)) {
            sn = URLEncoder.encode(AuthSession.getAuthToken());
            if (Validator.isEmpty(uri.getQuery()))
                pageUrl += "?sn=" + sn;
            else
                pageUrl += "&sn=" + sn;
        }

        // The new screen starts through WebNavigator, which sets FLAG_ACTIVITY_NEW_TASK.
        new WebNavigator.WebLauncher(this).open(pageUrl);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, and the key reaches the default handling only when
        // no history is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftClick() {
        // With no history, the left button does nothing.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onRightClick() {
        sharePage();
    }
    private void sharePage() {
        // Falls back to a fixed app logo image when no share image URL was passed.
        String shareImageUrl = !Validator.isEmpty(imageUrl) ? imageUrl : "http://static.fitband.example/applogo.png";

        ShareHelper.shareWebWithImage(this, title, null, url, shareImageUrl, new PlatformActionListener() {
            // After a completed share, reports it to the server with the share_dynamic type and
            // shows a reward toast when the server grants a positive count. It then shows the
            // completion toast and calls notifyMileStoneUpdate; any exception is printed and
            // otherwise ignored.
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                // 成功
                try {
                    // 调用http接口
                    SharePresenter presenter = new SharePresenter(WebActivity.this,
                            new RunningInningErrorCallback() {

                                @Override
                                public void onFailure(String title) {

                                }

                                @Override
                                public void onSuccess(String title) {

                                }

                                @Override
                                public void onRewards(int count) {
                                    if (count > 0)
                                        FrozenToast.makeText(WebActivity.this,
                                                String.format(getString(R.string.rewards), count))
                                                .show();
                                }
                            });
                    presenter.shareNow("share_dynamic", "", "", "");

                    ToastUtil.showToast(R.string.ssdk_oks_share_completed);
                    notifyMileStoneUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Shows the error's localized message, or its toString when that message is null.
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                //　失败
                ToastUtil.showToast(throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : throwable.toString());

            }

            @Override
            public void onCancel(Platform platform, int action) {
                // 取消
                ToastUtil.showToast(getString(R.string.ssdk_oks_share_canceled));
            }
        });
    }


}
