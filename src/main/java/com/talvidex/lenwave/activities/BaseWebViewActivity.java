package com.talvidex.lenwave.activities;

import android.webkit.WebView;

import com.talvidex.lenwave.utils.UserAgentUtils;

public abstract class BaseWebViewActivity extends BaseActivity {
    /**
     * A null WebView is skipped. Otherwise the app suffix is appended to the current user agent
     * string, unless that string already ends with it.
     */
    private void setUserAgentSuffix(WebView webView) {
        if(webView != null) {
            String userAgent = webView.getSettings().getUserAgentString();
            String suffix = UserAgentUtils.getUserAgent(this);
            if(userAgent == null || !userAgent.endsWith(suffix)) {
                webView.getSettings().setUserAgentString(userAgent + suffix);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUserAgentSuffix(getWebView());
    }

    protected abstract WebView getWebView();
}
