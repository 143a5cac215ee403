/*
 * Serializable bag of five play settings (device type, game, mode, mode argument and a force flag)
 * with plain getters and setters.
 */
package com.talvidex.lenwave.device;

import java.io.Serializable;

public class PlayParams implements Serializable {

    /**
     * Every field starts at 0 or false, and no setter checks or converts its value, so values are
     * stored exactly as given.
     */
    private int deviceType;
    private int game;
    private int mode;
    private int modeArgs;
    private boolean force;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getGame() {
        return game;
    }

    public void setGame(int game) {
        this.game = game;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getModeArgs() {
        return modeArgs;
    }

    public void setModeArgs(int modeArgs) {
        this.modeArgs = modeArgs;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
