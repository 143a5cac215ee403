/*
 * Delivers the loaded list of milestone entities, or an error message instead.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.MileStoneEntity;

import java.util.List;

public interface MileStoneCallback {
    void onMileStonesLoaded(List<MileStoneEntity> mileStones);
    void onError(String errMsg);
}
