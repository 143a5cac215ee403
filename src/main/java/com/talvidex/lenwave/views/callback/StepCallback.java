package com.talvidex.lenwave.views.callback;

/**
 * Signals a start, then reports progress as step numbers through onStep.
 */
public interface StepCallback {
    void onStart();
    void onStep(int step);
}
