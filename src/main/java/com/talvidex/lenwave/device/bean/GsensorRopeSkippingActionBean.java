package com.talvidex.lenwave.device.bean;

import java.util.Calendar;
import java.util.Date;

/**
 * One live rope-skipping packet. Counts and duration are running totals of the match (countdown
 * modes report what is left until BaseInningSet converts them); stumble_index numbers the trip
 * (segment) within the match.
 */
public class GsensorRopeSkippingActionBean extends ActionBean {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;
    public int sec;
    public int mode;
    public int state;
    public int match_id;
    public int stumble_index;
    public int stumble_val;
    public int time_duration;
    public float rtc_speed;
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

    public int getMatch_id() {
        return match_id;
    }

    public int getStumble_index() {
        return stumble_index;
    }

    public int getStumble_val() {
        return stumble_val;
    }

    public void setStumble_val(int stumble_val) {
        this.stumble_val = stumble_val;
    }

    public int getTime_duration() {
        return time_duration;
    }

    public void setTime_duration(int time_duration) {
        this.time_duration = time_duration;
    }

    public float getRtc_speed() {
        return rtc_speed;
    }

    public void setGame(int game) {
        this.game = game;
    }

    /**
     * The packet time; with withSeconds false the seconds are dropped (the minute the packet
     * belongs to).
     */
    public Date getDate(boolean withSeconds) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, min, withSeconds ? sec : 0);
        return c.getTime();
    }
}
