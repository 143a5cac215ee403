package com.talvidex.lenwave.device.sound;

import java.util.List;

/**
 * One voice prompt: the audio paths to play in order, and whether it waits behind a prompt that
 * is still playing (queued) or is dropped in that case.
 */
public class PlayList {
    private List<String> paths;
    private boolean queued;

    public PlayList(List<String> paths, boolean queued) {
        this.paths = paths;
        this.queued = queued;
    }

    public List<String> getPaths() {
        return paths;
    }

    public boolean isQueued() {
        return queued;
    }
}
