package com.talvidex.lenwave.views.callback;

/**
 * Paired show and hide notifications, neither of which takes an argument.
 */
public interface ListActionCallback {
    void onShow();
    void onHide();
}
