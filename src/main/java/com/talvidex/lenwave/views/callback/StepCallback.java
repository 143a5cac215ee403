package com.talvidex.lenwave.views.callback;

/**
 * Reports the loaded points total, or that loading it failed.
 */
public interface StepCallback {
    void onPointsFailed();
    void onPointsLoaded(int points);
}
