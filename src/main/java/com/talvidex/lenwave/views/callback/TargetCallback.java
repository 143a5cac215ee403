package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TargetEntity;

import java.util.List;

/**
 * Signals the start of a load, then delivers the targets and their count separately.
 */
public interface TargetCallback {
    void onLoadStart();
    void onTargetsLoaded(List<TargetEntity> targets);
    void onTargetCount(int count);
}
