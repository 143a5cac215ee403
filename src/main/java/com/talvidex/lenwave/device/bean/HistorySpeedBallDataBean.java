package com.talvidex.lenwave.device.bean;

import java.util.Calendar;

/**
 * One synced speed-ball history record (a summary of one inning): start time, duration, strength
 * values, frequencies and critical hits. counts is the inherited hit count.
 */
public class HistorySpeedBallDataBean extends HistoryDataBean {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;
    public int sec;
    public int duration;
    public int now_str_value;
    public int max_str_value;
    public int average_str_value;
    public int average_fre;
    public int max_fre;
    public int critical_hit_fre;

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getSec() {
        return sec;
    }

    public int getCounts() {
        return counts;
    }

    public int getDuration() {
        return duration;
    }

    public int getAverage_str_value() {
        return average_str_value;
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
