package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TalkEntity;

/**
 * Adds a notification that a talk's favorite state changed to the rewards reporting from
 * CountCallback.
 */
public interface TalkCountCallback extends CountCallback {
    void onFavoriteChanged(TalkEntity talkEntity);
}
