package com.talvidex.lenwave.device.bean;

import java.util.Calendar;

/**
 * One synced history record (a summary of one inning): start time, duration, power and speed
 * averages and maxima, and the count of each stroke kind. counts is the inherited stroke count.
 */
public class HistoryBadmintonDataBean extends HistoryDataBean {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;
    public int sec;
    public int duration;
    public int power_ave;
    public int power_max;
    public int speed_ave;
    public int speed_max;
    public int action_small;
    public int action_hang;
    public int action_farwary;
    public int action_raiseup;
    public int action_smash;
    public int action_smooth;
    public int action_up;
    public int action_forcehand;

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getSec() {
        return sec;
    }

    public int getPower_ave() {
        return power_ave;
    }

    public int getSpeed_ave() {
        return speed_ave;
    }

    /**
     * True when year/month/day is the phone's current date.
     */
    public boolean isToday() {
        Calendar c = Calendar.getInstance();
        return year == c.get(Calendar.YEAR) && month == c.get(Calendar.MONTH) + 1
                && day == c.get(Calendar.DAY_OF_MONTH);
    }
}
