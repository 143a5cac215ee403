/*
 * One day's totals of count, duration and calories for one user and device, saved through
 * EntityBase. The day and the totals are public fields with matching accessors, so writes through
 * either path change the same value. User name, device type and device address are private with
 * setters only. G_RealTimeEntity reuses every field by extending this class.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;

/**
 * 新一代设备某一天的累计数据（FinalDb）：同步历史时的缓存。
 * 按 year/month/day、userName 与 deviceAddress（虚拟设备按 deviceType）查找。
 */
public class G_HistoryCacheEntity extends EntityBase {
    /**
     * The day is three separate ints rather than a date, so one day's row is matched on all three
     * together.
     */
    public int year;
    public int month;
    public int day;
    /**
     * The totals start with a capital letter; their setters take lowercase parameters and assign
     * them without this.
     */
    public int TotalCount;
    public int TotalDuration;
    public int TotalCalories;
    private String userName;
    private int deviceType;
    private String deviceAddress;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public int getTotalDuration() {
        return TotalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        TotalDuration = totalDuration;
    }

    public int getTotalCalories() {
        return TotalCalories;
    }

    public void setTotalCalories(int totalCalories) {
        TotalCalories = totalCalories;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
}
