package com.talvidex.lenwave.entities;

import java.io.Serializable;

/**
 * 里程碑（Task/Milestone 列表的一项）；调用方不读取任何字段。
 */
public class MileStoneEntity implements Serializable {
}
