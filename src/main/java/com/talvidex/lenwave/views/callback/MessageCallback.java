package com.talvidex.lenwave.views.callback;

/**
 * A start notification and an error message; no success method is declared.
 */
public interface MessageCallback {
    void onStart();
    void onError(String errMsg);
}
