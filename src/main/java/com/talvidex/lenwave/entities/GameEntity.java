package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;

/**
 * A rope game started from the app (GameDao, bluetooth db): the game type it was started in and
 * the device's match id of its inning.
 */
public class GameEntity extends EntityBase {
    private String userName;
    private int matchId;
    private int gameMode;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getMatchId() {
        return matchId;
    }

    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }

    public int getGameMode() {
        return gameMode;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }
}
