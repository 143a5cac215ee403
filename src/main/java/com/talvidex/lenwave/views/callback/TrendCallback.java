package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TrendEntity;

/**
 * The result carries back the unit, mode and start time it was requested with.
 */
public interface TrendCallback {
    void onTrendLoaded(int unit, int mode, String startTime, TrendEntity trend);
    void onError(String errMsg);
}
