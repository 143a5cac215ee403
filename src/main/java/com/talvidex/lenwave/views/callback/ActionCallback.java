package com.talvidex.lenwave.views.callback;

/**
 * Single no-argument notification that a password change went through; it carries no data.
 */
public interface ActionCallback {
    void onPasswordChanged();
}
