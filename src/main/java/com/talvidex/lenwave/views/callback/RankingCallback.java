package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.RankingEntity;

import java.util.List;

/**
 * Delivers the index, progress and list together; empty results go to onRankingEmpty.
 */
public interface RankingCallback {
    void onRankingLoaded(int index, double progress, List<RankingEntity> list);
    void onRankingEmpty();
}
