/*
 * Gathers one speed-ball inning: summary strength, frequency and critical-hit numbers as public
 * int fields, plus a list of SpeedBarAction with one entry per hit. Callers set the numbers
 * through the setters or the fields and append hits to Inning_Details. Nothing here derives one
 * value from another, so averages, totals and counts are whatever the filling code stores.
 */
package com.talvidex.lenwave.device.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Speed-ball inning data: strength and frequency statistics, critical hits and one SpeedBarAction
 * per hit.
 */
public class SpeedBallDataBean extends DeviceDataBean {
    public int Inning_Power;
    public int Inning_AvePower;
    public int Inning_MaxPower;
    public int Inning_TotalPower;
    public int Inning_AveFrequency;
    public int Inning_MaxFrequency;
    public int Inning_CritCount;
    /**
     * Starts empty, never null on a new bean; Inning_CritCount is kept separately from the Crit
     * flags of these entries.
     */
    public List<SpeedBarAction> Inning_Details = new ArrayList<SpeedBarAction>();

    public int getInning_Power() {
        return Inning_Power;
    }

    public int getInning_AvePower() {
        return Inning_AvePower;
    }

    public int getInning_TotalPower() {
        return Inning_TotalPower;
    }

    public int getInning_AveFrequency() {
        return Inning_AveFrequency;
    }

    public int getInning_MaxFrequency() {
        return Inning_MaxFrequency;
    }

    public int getInning_CritCount() {
        return Inning_CritCount;
    }

    public List<SpeedBarAction> getInning_Details() {
        // Returns the bean's own list, not a copy, so adding or removing through it changes this
        // bean.
        return Inning_Details;
    }

    public void setInning_Power(int Inning_Power) {
        this.Inning_Power = Inning_Power;
    }

    public void setInning_AvePower(int Inning_AvePower) {
        this.Inning_AvePower = Inning_AvePower;
    }

    public void setInning_MaxPower(int Inning_MaxPower) {
        this.Inning_MaxPower = Inning_MaxPower;
    }

    public void setInning_TotalPower(int Inning_TotalPower) {
        this.Inning_TotalPower = Inning_TotalPower;
    }

    public void setInning_AveFrequency(int Inning_AveFrequency) {
        this.Inning_AveFrequency = Inning_AveFrequency;
    }

    public void setInning_MaxFrequency(int Inning_MaxFrequency) {
        this.Inning_MaxFrequency = Inning_MaxFrequency;
    }

    public void setInning_CritCount(int Inning_CritCount) {
        this.Inning_CritCount = Inning_CritCount;
    }
}

