/*
 * One continuous stretch of an inning, tied to it by inningId, with start and end times and that
 * stretch's count, duration and calories. Every field has a setter only. It neither extends
 * EntityBase nor implements Serializable.
 */
package com.talvidex.lenwave.entities;

import java.util.Date;

/**
 * 一局中的一段连续运动：起止时间及这一段的次数、时长、卡路里
 */
public class InningSegmentEntity {
    private int inningId;
    /**
     * java.util.Date from the import, not this package's Date class.
     */
    private Date startTime;
    private Date endTime;
    private int count;
    private int duration;
    private float calorie;

    public void setInningId(int inningId) {
        this.inningId = inningId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }
}
