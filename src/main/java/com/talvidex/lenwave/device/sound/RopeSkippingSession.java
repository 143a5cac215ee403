package com.talvidex.lenwave.device.sound;

import com.talvidex.lenwave.core.voice.VoicePlayer;
import com.talvidex.lenwave.device.bean.GsensorRopeSkippingActionBean;

/**
 * Voice prompts of a rope-skipping inning: the count every few beats, the seconds or beats left
 * near the end of a countdown, and a cheer when today's beat goal is reached. Each on* call
 * rebuilds getPlayDataSet() for the caller to play.
 */
public class RopeSkippingSession extends PlaySession {
    private int count;
    private int todayBeats;
    private int goalBeats;
    private GsensorRopeSkippingActionBean action;
    /** Last countdown value announced, -1 when none. */
    private int lastRemaining = -1;

    public RopeSkippingSession(int type) {
        super(type);
    }

    @Override
    public void reset() {
        super.reset();
        lastRemaining = -1;
        action = null;
    }

    /**
     * Values of the current inning; only the count is spoken.
     */
    public void setBaseValues(int count, float calories, int duration) {
        this.count = count;
    }

    /**
     * Today's totals and goals. Only the beat values are spoken.
     */
    public void setTargets(int todayBeats, float todayCalories, int todayDuration,
                           int goalBeats, float goalCalories, int goalDuration) {
        this.todayBeats = todayBeats;
        this.goalBeats = goalBeats;
    }

    /**
     * A new mode (another countdown target) starts the countdown prompts again.
     */
    public void onAction(GsensorRopeSkippingActionBean action) {
        if (this.action == null || this.action.getMode() != action.getMode()) {
            lastRemaining = -1;
        }
        this.action = action;
    }

    /**
     * Countdown by time: remainingSeconds is -1 outside the remind window. Returns true when the
     * window is reached, so the caller plays the set (empty when the value was already spoken).
     */
    public boolean onRopeCount(int remainingSeconds, int inningState) {
        return announceRemaining(remainingSeconds, inningState);
    }

    /**
     * Countdown by beats, same rules as onRopeCount.
     */
    public boolean onDuration(int remainingBeats, int inningState) {
        return announceRemaining(remainingBeats, inningState);
    }

    private boolean announceRemaining(int remaining, int inningState) {
        if (remaining < 0) {
            return false;
        }
        playDataSet.clear();
        // An ended inning (4 finished, 5 paused, 8 reset) says nothing more.
        boolean ended = inningState == 4 || inningState == 5 || inningState == 8;
        if (!ended && remaining > 0 && remaining != lastRemaining) {
            playDataSet.add(new PlayList(new VoicePlayer.PromptBuilder().appendNumber(remaining).getParts(), false));
        }
        lastRemaining = remaining;
        return true;
    }

    /**
     * Called when the inning count reaches a multiple of the broadcast setting: speaks the count,
     * and a cheer when this increment made today's beats reach the goal.
     */
    public void addProgress(int increment) {
        playDataSet.clear();
        if (increment <= 0 || count <= 0) {
            return;
        }
        playDataSet.add(new PlayList(new VoicePlayer.PromptBuilder().appendNumber(count).getParts(), false));
        if (goalBeats > 0 && todayBeats >= goalBeats && todayBeats - increment < goalBeats) {
            playDataSet.add(new PlayList(new VoicePlayer.PromptBuilder()
                    .appendPath("media/running/Hyouwonderful.mp3").getParts(), true));
        }
    }
}
