package com.talvidex.lenwave.entities;

/**
 * 新一代设备某一天的实时累计数据（FinalDb，单独一张表）；字段同 G_HistoryCacheEntity。
 */
public class G_RealTimeEntity extends G_HistoryCacheEntity {
}
