package com.talvidex.lenwave.device.bean;

/**
 * One live speed-ball packet: running hit count and duration of the inning, strength values
 * (current, max, average), frequencies, the running critical-hit count and the device time.
 */
public class GsensorSpeedBallActionBean extends ActionBean {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;
    public int sec;
    public int counts;
    public int duration;
    public int now_str_value;
    public int max_str_value;
    public int average_str_value;
    public int average_fre;
    public int max_fre;
    public int critical_hit_fre;
}
