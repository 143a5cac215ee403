package com.talvidex.lenwave.views.callback;

/**
 * Single no-argument notification that a clear has taken place.
 */
public interface ClearCallback {
    void onClear();
}
