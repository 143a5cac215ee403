package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TalkEntity;

/**
 * Receives the talk entity that was just deleted.
 */
public interface TalkDeleteCallback {
    void onTalkDeleted(TalkEntity talkEntity);
}
