package com.talvidex.lenwave.views.callback;

/**
 * Single no-argument notification that a complaint was sent.
 */
public interface ClearCallback {
    void onComplaintSent();
}
