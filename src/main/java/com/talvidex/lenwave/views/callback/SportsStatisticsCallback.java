/*
 * Delivers the loaded list of sports statistics entities, or an error message.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.SportsStatisticsEntity;

import java.util.List;

public interface SportsStatisticsCallback {
    void onLoaded(List<SportsStatisticsEntity> list);
    void onError(String errMsg);
}
