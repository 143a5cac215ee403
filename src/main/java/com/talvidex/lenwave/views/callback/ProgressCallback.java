package com.talvidex.lenwave.views.callback;

/**
 * Reports percentage progress separately for a first and a second stage.
 */
public interface ProgressCallback {
    void onFirstStep(int percentage);
    void onSecondStep(int percentage);
}
