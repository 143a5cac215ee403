package com.talvidex.lenwave.device.bean;

import java.util.Calendar;
import java.util.Date;

/**
 * One synced rope-skipping history record: the values of one trip (segment) of a match, with the
 * time it was recorded. counts is the inherited beat count.
 */
public class HistoryRopeSkippingDataBean extends HistoryDataBean {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;
    public int sec;
    public int mode;
    public int state;
    public int matchId;
    public int stumbleIndex;
    public int stumbleVal;
    public int timeDuration;
    public int rtcSpeed;
    public int game;

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getSec() {
        return sec;
    }

    public int getMode() {
        return mode;
    }

    public int getState() {
        return state;
    }

    public int getMatchId() {
        return matchId;
    }

    public int getStumbleIndex() {
        return stumbleIndex;
    }

    public int getStumbleVal() {
        return stumbleVal;
    }

    public void setStumbleVal(int stumbleVal) {
        this.stumbleVal = stumbleVal;
    }

    public int getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(int timeDuration) {
        this.timeDuration = timeDuration;
    }

    public int getRtcSpeed() {
        return rtcSpeed;
    }

    public void setGame(int game) {
        this.game = game;
    }

    /**
     * The record time; with withSeconds false the seconds are dropped (the minute the record
     * belongs to).
     */
    public Date getDate(boolean withSeconds) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, min, withSeconds ? sec : 0);
        return c.getTime();
    }
}
