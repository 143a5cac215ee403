package com.talvidex.lenwave.views.callback;

/**
 * Signals that an upload succeeded, or passes an error message instead.
 */
public interface RefreshCallback {
    void onUploaded();
    void onError(String errMsg);
}
