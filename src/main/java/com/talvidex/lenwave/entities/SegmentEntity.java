/*
 * Holds one split of an activity: its start index, pace, time and distance. The values sit in
 * public fields that the getters and setters read and write directly, with no checks or unit
 * conversion. It is Serializable, so a whole segment can go into a Bundle or an object stream.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 分段信息
 */
public class SegmentEntity implements Serializable {
    /**
     * Explicit stream version for Java serialization. Changing it makes instances serialized
     * earlier fail to deserialize.
     */
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * 起点
     */
    public int position;
    /**
     * 配速
     */
    public float pace;
    /**
     * 时间
     */
    public int times;
    /**
     * 距离
     */
    public float distance;

    /**
     * Accessors only mirror the public fields, so code may use either form and both see the same
     * value.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public float getPace() {
        return pace;
    }

    public void setPace(float pace) {
        this.pace = pace;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
