package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TalkEntity;

import java.util.List;

/**
 * Separates the first page, later pages and empty results; getLastTalkId returns a boxed Integer.
 */
public interface TalkListCallback {
    void onTalksLoaded(List<TalkEntity> talkEntities);
    void onMoreTalksLoaded(List<TalkEntity> talkEntities);
    void onEmpty();

    Integer getLastTalkId();
}
