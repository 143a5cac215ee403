package com.talvidex.lenwave.entities;

/**
 * 旧版跑步记录的分段配速（running 库 LiteOrm 表，按 uuid 归属某次跑步），只在迁移到 RunningInningFileEntity 时读取。
 */
public class PaceEntity {
    /**
     * 所属跑步的 uuid
     */
    public String uuid;
    /**
     * 配速
     */
    private float value;
    /**
     * 分段终点在轨迹点中的位置
     */
    private int latLngIndex;
    private float distance;
    private int duration;

    public float getValue() {
        return value;
    }

    public int getLatLngIndex() {
        return latLngIndex;
    }

    public float getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
