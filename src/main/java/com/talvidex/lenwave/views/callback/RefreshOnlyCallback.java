package com.talvidex.lenwave.views.callback;

/**
 * Asks the implementer to show its refresh spinner and reload its data.
 */
public interface RefreshOnlyCallback {
    void refresh();
}
