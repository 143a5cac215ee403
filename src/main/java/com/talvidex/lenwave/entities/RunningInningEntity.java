/*
 * One run of the old format, with totals, pace and speed figures, step data and its pace and
 * track-point lists. uuid, mile, stepFrequency and the upload flag are private and only readable.
 * Most other fields are public and have no accessors.
 */
package com.talvidex.lenwave.entities;

import java.util.List;

/**
 * 旧版的一次跑步记录（running 库 LiteOrm 表），其配速与轨迹点按 uuid 另表保存；
 * 只在迁移到 RunningInningFileEntity 时读取。
 */
public class RunningInningEntity {
    private String uuid;
    public String userName;
    public int actionType;
    /**
     * 距离（米）
     */
    private float mile;
    public int duration;
    public float calories;
    /**
     * startTime and endTime are longs here, unlike the Date fields of the other entities.
     */
    public long startTime;
    public long endTime;
    public float avePace;
    public float maxPace;
    public float minPace;
    public float aveSpeed;
    public float maxSpeed;
    public int stepCount;
    public float stepLength;
    private int stepFrequency;
    private int isUploaded;

    /**
     * The getters return these same public lists, so a change through either path is seen by both.
     */
    public List<PaceEntity> paces;
    public List<LatLngEntity> latLng;

    public String getUuid() {
        return uuid;
    }

    public float getMile() {
        return mile;
    }

    public int getStepFrequency() {
        return stepFrequency;
    }

    /**
     * Returns the flag as an int, not a boolean, so callers compare it with a number.
     */
    public int isUploaded() {
        return isUploaded;
    }

    public List<PaceEntity> getPaces() {
        return paces;
    }

    public List<LatLngEntity> getLatLng() {
        return latLng;
    }
}
