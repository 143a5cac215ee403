package com.talvidex.lenwave.views.callback;

/**
 * Base for several callbacks that also need to report the rewards an action earned.
 */
public interface CountCallback {
    void onRewards(int rewards);
}
