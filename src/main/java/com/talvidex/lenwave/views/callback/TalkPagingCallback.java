package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TalkEntity;

import java.util.List;

/**
 * Like TalkListCallback but with no separate method for more pages; getLastTalkId returns a boxed
 * Integer.
 */
public interface TalkPagingCallback {
    void onTalksLoaded(List<TalkEntity> talkEntities);
    void onEmpty();

    Integer getLastTalkId();
}
