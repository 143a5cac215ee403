package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TalkEntity;

/**
 * Receives the talk whose view was just recorded.
 */
public interface TalkDeleteCallback {
    void onViewRecorded(TalkEntity talkEntity);
}
