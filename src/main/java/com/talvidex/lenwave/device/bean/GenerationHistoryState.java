package com.talvidex.lenwave.device.bean;

import com.talvidex.lenwave.device.DeviceEventListener;

/**
 * History-state packet of an early device: one day and the number of records of each kind the
 * device holds for it.
 */
public class GenerationHistoryState implements DeviceEventListener {
    public int year;
    public int month;
    public int day;
    public int active_cnt;
    public int sleep_cnt;
    public int heart_cnt;
    public int event_cnt;
}
