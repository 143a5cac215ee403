package com.talvidex.lenwave.views.callback;

/**
 * Single notification that a refresh has completed, with no result data.
 */
public interface RefreshOnlyCallback {
    void onRefreshComplete();
}
