package com.talvidex.lenwave.device.bean;

import java.util.Calendar;

/**
 * Live total or history record of an early (generation) device, filled by ResponseParser.
 */
public class GenerationActionBean extends ActionBean {
    public int count;
    public int duration;
    public int calories;
    public int power;
    public int year;
    public int month;
    public int day;
    public int startHour;
    public int startMin;
    public int startSec;
    public int endHour;
    public int endMin;
    public int endSec;

    /**
     * True when year/month/day is the phone's current date.
     */
    public boolean isToday() {
        Calendar c = Calendar.getInstance();
        return year == c.get(Calendar.YEAR) && month == c.get(Calendar.MONTH) + 1
                && day == c.get(Calendar.DAY_OF_MONTH);
    }
}
