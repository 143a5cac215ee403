package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.running.TrackPoint;

/**
 * 跑步路线上的一个点（running 库 LiteOrm 表，按 uuid 归属某次跑步）；其余字段同 TrackPoint。
 */
public class LatLngEntity extends TrackPoint {
    /**
     * 所属跑步的 uuid（sno）
     */
    public String uuid;
}
