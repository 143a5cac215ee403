package com.talvidex.lenwave.device.sound;

import java.util.ArrayList;
import java.util.List;

/**
 * The prompts to play for one event, in order.
 */
public class PlayDataSet {
    private List<PlayList> playLists = new ArrayList<PlayList>();

    public void add(PlayList playList) {
        playLists.add(playList);
    }

    public List<PlayList> getPlayLists() {
        return playLists;
    }

    public void clear() {
        playLists.clear();
    }
}
