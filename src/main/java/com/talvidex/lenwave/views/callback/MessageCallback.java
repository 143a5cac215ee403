package com.talvidex.lenwave.views.callback;

/**
 * Reports a successful upload, or an error message.
 */
public interface MessageCallback {
    void onUploaded();
    void onError(String errMsg);
}
