package com.talvidex.lenwave.views.callback;

/**
 * Reports a tap that turns the reminder at a list position off or on.
 */
public interface ProgressCallback {
    void onReminderOff(int position);
    void onReminderOn(int position);
}
