/*
 * One day of phone step counting for an owner: mode, steps, duration, step length and frequency,
 * calories and distance, saved through EntityBase. It is Serializable, so a whole record can be
 * put in an intent. ownerName, stepTime, mode, stepFrequency, calories and distance have setters
 * only; steps, duration and stepLength can also be read.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;

import java.io.Serializable;
import java.util.Date;

/**
 * 手机计步一天的数据（步数库 FinalDb，按 stepTime（当天 0 点）与 ownerName 查找）；StepService 也把它广播出去。
 */
public class StepDataEntity extends EntityBase implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ownerName;
    /**
     * The setter stores the given time as is; nothing here moves it to the start of the day.
     */
    private Date stepTime;
    private int mode;
    private int steps;
    /**
     * 时长（毫秒）
     */
    private long duration;
    private float stepLength;
    /**
     * A float with a setter only; nothing in this class reads it back.
     */
    private float stepFrequency;
    private float calories;
    private int distance;

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setStepTime(Date stepTime) {
        this.stepTime = stepTime;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getStepLength() {
        return stepLength;
    }

    public void setStepLength(float stepLength) {
        this.stepLength = stepLength;
    }

    public void setStepFrequency(float stepFrequency) {
        this.stepFrequency = stepFrequency;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
