package com.talvidex.lenwave.views.callback;

/**
 * Base for several callbacks that also need to report one integer count.
 */
public interface CountCallback {
    void onCount(int count);
}
