/*
 * Base for WebView fragments: refreshData does nothing, and a helper adds the app's user-agent
 * text after the WebView's current user agent.
 */
package com.talvidex.lenwave.fragments;

import android.content.Context;
import android.webkit.WebView;

import com.talvidex.lenwave.utils.UserAgentUtils;

public abstract class BaseWebViewFragment extends BaseFragment {

    @Override
    protected void refreshData() {

    }

    protected void appendUserAgent(Context context, WebView webView) {
        // A null WebView is ignored. Each call appends the suffix again, so calling this twice on
        // one WebView repeats it.
        if (webView != null) {
            String witnessAgent = webView.getSettings().getUserAgentString();
            String temp = UserAgentUtils.getUserAgent(context);
            webView.getSettings().setUserAgentString(witnessAgent + temp);
        }
    }
}
