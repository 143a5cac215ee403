package com.talvidex.lenwave.activities;

import android.webkit.WebView;

import com.talvidex.lenwave.utils.UserAgentUtils;

public abstract class BaseWebViewActivity extends BaseActivity {
    /**
     * A null WebView is skipped. Otherwise the app suffix is appended to the current user agent
     * string.
     */
    private void setUserAgentSuffix(WebView webView) {
        if(webView != null) {
            String userAgent = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(userAgent + UserAgentUtils.getUserAgent(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUserAgentSuffix(getWebView());
    }

    protected abstract WebView getWebView();
}
