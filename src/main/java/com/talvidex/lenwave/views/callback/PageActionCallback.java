package com.talvidex.lenwave.views.callback;

/**
 * Reports a page change by position, plus a separate reset notification.
 */
public interface PageActionCallback {
    void onPageChanged(int position);
    void onPageReset();
}
