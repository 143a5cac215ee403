package com.talvidex.lenwave.device.sound;

/**
 * Voice prompt state of one device session: the prompts built for the latest event.
 */
public class PlaySession {
    protected int type;
    protected PlayDataSet playDataSet = new PlayDataSet();

    public PlaySession(int type) {
        this.type = type;
    }

    /**
     * Drops the prompts built so far.
     */
    public void reset() {
        playDataSet.clear();
    }

    public PlayDataSet getPlayDataSet() {
        return playDataSet;
    }

    public static class Builder {
        private int type;

        /**
         * type is the device type.
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public PlaySession build() {
            return new PlaySession(type);
        }
    }
}
