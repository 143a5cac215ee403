/*
 * Holds the values of one stroke as public int fields, each mirrored by a getter and a setter, so
 * code may read or write them either way. StrokeDataBean keeps these in its Inning_Details list,
 * and PingPongAction reuses the layout unchanged. Being Serializable, an instance can travel
 * inside a bean that is itself serialized.
 */
package com.talvidex.lenwave.device.bean;

import java.io.Serializable;

/**
 * One badminton stroke of an inning: action kind, forehand/backhand, up/down, power, speed,
 * index in the inning, and Data_Source (1 for a summary entry built from a history record).
 */
public class BadmintonAction implements Serializable {
    public int Inning_Action;
    public int Inning_Action_LR;
    public int Inning_Action_UD;
    public int Inning_Power;
    public int Inning_Speed;
    public int Inning_Index;
    /**
     * Left at the int default 0 unless a caller sets it, so only entries that are explicitly
     * marked carry 1.
     */
    public int Data_Source;

    public int getInning_Action() {
        return Inning_Action;
    }

    public int getInning_Action_LR() {
        return Inning_Action_LR;
    }

    public int getInning_Action_UD() {
        return Inning_Action_UD;
    }

    public int getInning_Power() {
        return Inning_Power;
    }

    public int getInning_Speed() {
        return Inning_Speed;
    }

    public int getInning_Index() {
        return Inning_Index;
    }

    public int getData_Source() {
        return Data_Source;
    }

    public void setInning_Action(int Inning_Action) {
        this.Inning_Action = Inning_Action;
    }

    public void setInning_Action_LR(int Inning_Action_LR) {
        this.Inning_Action_LR = Inning_Action_LR;
    }

    public void setInning_Action_UD(int Inning_Action_UD) {
        this.Inning_Action_UD = Inning_Action_UD;
    }

    public void setInning_Power(int Inning_Power) {
        this.Inning_Power = Inning_Power;
    }

    public void setInning_Speed(int Inning_Speed) {
        this.Inning_Speed = Inning_Speed;
    }

    public void setInning_Index(int Inning_Index) {
        this.Inning_Index = Inning_Index;
    }

    /**
     * Plain assignment with no range check; any int is stored as given.
     */
    public void setData_Source(int Data_Source) {
        this.Data_Source = Data_Source;
    }
}

