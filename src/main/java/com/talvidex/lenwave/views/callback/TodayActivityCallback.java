/*
 * Receives today's activity info entity once loaded; no error path is declared.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TodayActivityInfoEntity;

public interface TodayActivityCallback {
    void onTodayActivityLoaded(TodayActivityInfoEntity activity);
}
