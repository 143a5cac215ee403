/*
 * The running totals of one action type for one user, across all days: rounds, distance, duration,
 * calories, pace, speed and step figures. id is the only private field with both accessors. round,
 * totalMile, totalDuration and aveSpeed have getters although the fields are public. stepLength
 * and heartRate can only be set.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

/**
 * 某种运动（actionType：5 跑步、6 骑行、7 走路）的总累计数据（running 库 LiteOrm 表）
 */
public class RunningTotalData implements Serializable {
    @Ignore
    private static final long serialVersionUID = 1L;

    private int id;
    public String userName;
    public int actionType;
    /**
     * 次数
     */
    public int round;
    /**
     * 总距离（米）
     */
    public float totalMile;
    /**
     * 总时长（秒）
     */
    public int totalDuration;
    public float totalCalories;
    public float avePace;
    public float maxPace;
    public float minPace;
    public float aveSpeed;
    public float maxSpeed;
    public int stepCount;
    /**
     * An int, while the pace and speed fields beside it are floats.
     */
    public int stepFrequency;
    private float stepLength;
    private int heartRate;

    public int getId() {
        return id;
    }

    /**
     * The only setter for id, which is private.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getRound() {
        return round;
    }

    public float getTotalMile() {
        return totalMile;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public float getAveSpeed() {
        return aveSpeed;
    }

    public void setStepLength(float stepLength) {
        this.stepLength = stepLength;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }
}
