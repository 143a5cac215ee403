/*
 * One day's totals of a single action type for one user: counts, distance, time, calories, pace,
 * speed and step figures. Most fields are public with no accessors. id, date and duration have
 * getters; stepLength and heartRate can only be set.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

/**
 * 某一天某种运动（actionType：5 跑步、6 骑行、7 走路）的累计数据（running 库 LiteOrm 表）
 */
public class RunningTodayData implements Serializable {
    @Ignore
    private static final long serialVersionUID = 1L;

    private int id;
    public String userName;
    public int actionType;
    /**
     * The day is held both as three ints and as the date text; nothing here keeps them in step.
     */
    public int year;
    public int month;
    public int day;
    /**
     * 日期文字
     */
    public String date;
    /**
     * 次数
     */
    public int round;
    /**
     * 距离（米）
     */
    public float mile;
    /**
     * 时长（秒）
     */
    public int duration;
    public float calories;
    public float avePace;
    public float maxPace;
    public float minPace;
    public float aveSpeed;
    public float maxSpeed;
    public int stepCount;
    public int stepFrequency;
    /**
     * Private with setters only; nothing in this class reads them back.
     */
    private float stepLength;
    private int heartRate;

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public void setStepLength(float stepLength) {
        this.stepLength = stepLength;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }
}
