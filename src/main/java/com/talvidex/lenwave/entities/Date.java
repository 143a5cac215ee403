/*
 * A mutable year, month and day with no range checks, so values such as month 0 or 13 are stored
 * as given. Classes in this package that import java.util.Date get that type, not this one.
 */
package com.talvidex.lenwave.entities;

/**
 * 年、月、日（历史页的日期游标、已同步月份、柱状图横轴）
 */
public class Date {
    private int year;
    private int month;
    private int day;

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
}
