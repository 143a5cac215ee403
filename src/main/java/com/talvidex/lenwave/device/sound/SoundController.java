package com.talvidex.lenwave.device.sound;

import android.content.Context;

/**
 * Drives the speed-ball voice pack: takes today's values, then builds the prompts its rules
 * select.
 */
public class SoundController {
    private SpeedballSoundPlayer player;
    private PlayDataSet playLists = new PlayDataSet();

    public SoundController(Context context, int deviceType) {
        player = new SpeedballSoundPlayer(context, deviceType);
    }

    /**
     * Uses the voice pack in the given folder.
     */
    public void changePath(String path) {
        player.changePath(path);
    }

    /**
     * count and duration (seconds) feed the rules; crit selects the critical-hit rules. The packs'
     * rules have no calorie condition, so calories is not used.
     */
    public void setParams(int count, int duration, float calories, boolean crit) {
        player.level = count;
        player.repeat = duration;
        player.looping = crit;
    }

    /**
     * Rebuilds the prompts from the current values. Nothing is built without a loaded pack.
     */
    public void reload() {
        playLists = new PlayDataSet();
        if (player.getBean() == null) {
            return;
        }
        PlayList start = player.buildStartList();
        if (start != null) {
            playLists.add(start);
        }
        PlayList finish = player.buildFinishList();
        if (finish != null) {
            playLists.add(finish);
        }
    }

    public PlayDataSet getPlayLists() {
        return playLists;
    }
}
