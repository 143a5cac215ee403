package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.PedometerEntity;

import java.util.List;

/**
 * Innings and pedometer data arrive separately, and pedometer load failures get their own error
 * method.
 */
public interface InningCallback {
    void onInningsLoaded(List<InningEntity> inningEntities);
    void onError(String errMsg);
    void onPedometerLoaded(List<PedometerEntity> pedometerEntities);
    void onPedometerError(String errMsg);
}
