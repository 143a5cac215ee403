package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TalkEntity;

/**
 * Adds a per-talk notification to the count reporting from CountCallback.
 */
public interface TalkCountCallback extends CountCallback {
    void onTalkAdded(TalkEntity talkEntity);
}
