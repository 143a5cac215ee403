package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TargetEntity;

import java.util.List;

/**
 * Reports a failed target request, the loaded targets, or the Ret code of a target update.
 */
public interface TargetCallback {
    void onTargetError();
    void onTargetsLoaded(List<TargetEntity> targets);
    void onTargetSet(int ret);
}
