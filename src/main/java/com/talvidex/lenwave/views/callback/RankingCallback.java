package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.RankingEntity;

import java.util.List;

/**
 * Delivers the user's rank, the user's value and the list together; empty results go to
 * onRankingEmpty.
 */
public interface RankingCallback {
    void onRankingLoaded(int myRank, double myValue, List<RankingEntity> list);
    void onRankingEmpty();
}
