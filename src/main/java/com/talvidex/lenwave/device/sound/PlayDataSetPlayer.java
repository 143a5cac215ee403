package com.talvidex.lenwave.device.sound;

import com.talvidex.lenwave.core.voice.VoicePlayer;

/**
 * Hands each prompt of a set to the app's VoicePlayer.
 */
public class PlayDataSetPlayer {

    /**
     * A null set plays nothing. Queued prompts wait behind the one playing; the others are dropped
     * while something plays.
     */
    public static void playAll(PlayDataSet dataSet) {
        if (dataSet == null) {
            return;
        }
        for (PlayList playList : dataSet.getPlayLists()) {
            if (playList.getPaths() != null && playList.getPaths().size() > 0) {
                VoicePlayer.playOrQueue(playList.getPaths(), playList.isQueued());
            }
        }
    }
}
