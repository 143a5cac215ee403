package com.talvidex.lenwave.views.callback;

/**
 * Signals that a refresh finished, or passes an error message instead.
 */
public interface RefreshCallback {
    void onRefresh();
    void onError(String errMsg);
}
