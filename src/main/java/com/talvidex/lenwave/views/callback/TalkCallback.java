/*
 * Receives a single loaded talk entity; no error method is declared.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TalkEntity;

public interface TalkCallback {
    void onTalkLoaded(TalkEntity talkEntity);
}
