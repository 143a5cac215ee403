/*
 * One day of pedometer data for a user: date, steps, distance, calories and per-hour steps, saved
 * through EntityBase. All fields are public, so callers may write them directly; only date has a
 * setter. userName, steps, distance and calories have getters.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 计步器每天的记录（步数库 FinalDb，Pedometer/History、Pedometer/Upload）：日期、步数、距离（米）、卡路里，
 * data 为 24 个小时的步数（不存库）。
 */
public class PedometerEntity extends EntityBase implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userName;
    public Date date;
    public int steps;
    /**
     * An int, so the distance in metres is a whole number.
     */
    public int distance;
    public float calories;
    /**
     * Nothing in this class holds the list to 24 entries or checks it for null.
     */
    public List<Integer> data;

    public String getUserName() {
        return userName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getSteps() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public float getCalories() {
        return calories;
    }
}
