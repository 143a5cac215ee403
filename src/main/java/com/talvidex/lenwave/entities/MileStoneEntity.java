/*
 * A milestone held in three public fields: its name, the points it needs and whether it was
 * reached.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

/**
 * 里程碑（Task/Milestone 列表的一项）：名称、所需积分、是否已达成。
 */
public class MileStoneEntity implements Serializable {
    public String Milestone_Name;
    public int Milestone_Points;
    public boolean Milestone_Reached;
}
