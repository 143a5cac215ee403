package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TrendEntity;

/**
 * The result carries back the member id, type and date it belongs to.
 */
public interface TrendCallback {
    void onTrendLoaded(int memberId, int type, String date, TrendEntity trend);
    void onError(String errMsg);
}
