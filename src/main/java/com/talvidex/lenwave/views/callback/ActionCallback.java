package com.talvidex.lenwave.views.callback;

/**
 * Single no-argument hook for an action; it carries no data.
 */
public interface ActionCallback {
    void onAction();
}
