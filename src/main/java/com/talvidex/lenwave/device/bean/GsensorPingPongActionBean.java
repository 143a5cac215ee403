package com.talvidex.lenwave.device.bean;

/**
 * One live stroke packet: running index in the inning, power, speed, action codes and the device
 * time (year as sent, an offset from 2000, until the session adds 2000).
 */
public class GsensorPingPongActionBean extends ActionBean {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;
    public int sec;
    public int index;
    public int power;
    public int speed;
    public int action;
    public int action_lr;
    public int action_ud;
    public int inning_val;

    public int getIndex() {
        return index;
    }

    public int getPower() {
        return power;
    }

    public int getSpeed() {
        return speed;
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

    public void setInning_val(int inning_val) {
        this.inning_val = inning_val;
    }
}
