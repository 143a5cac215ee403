package com.talvidex.lenwave.views.callback;

/**
 * Reports a shared article's url or the failure message, plus the rewards inherited from
 * CountCallback.
 */
public interface RunningInningErrorCallback extends CountCallback {
    void onSuccess(String url);
    void onFailure(String errMsg);
}
