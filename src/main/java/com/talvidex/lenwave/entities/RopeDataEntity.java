/*
 * A Serializable holder for a round index, count, device type and level, calories, a date string,
 * user name, mode and duration, all as public fields with no behavior.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class RopeDataEntity implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * 索引
     */
    public int round;
    /**
     * 跳次
     */
    public int count;
    /**
     * 设备类型
     */
    public int deviceType;
    public int deviceLevel;
    /**
     * 热量
     */
    public double calories;
    /**
     * 时间
     */
    public String date;
    /**
     * 用户
     */
    public String userName;
    /**
     * 模式
     */
    public int mode;
    public int duration;

    public RopeDataEntity() {
    }

    /**
     * Sets only mode. Every other field keeps its Java default of 0, 0.0 or null.
     */
    public RopeDataEntity(int _mode) {
        mode = _mode;
    }
}
