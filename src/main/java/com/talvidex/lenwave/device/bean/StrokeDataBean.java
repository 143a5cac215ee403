/*
 * Describes one racket inning shared by badminton, tennis and ping-pong: summary numbers for power
 * and speed, the per-kind stroke counts and a list of per-stroke actions. The type parameter A,
 * bounded by BadmintonAction, lets BadmintonDataBean hold BadmintonAction and PingPongDataBean
 * hold PingPongAction while both inherit the same counters and accessors. Every field is public
 * and most also have a getter and a setter, so values may be set either way. No method here
 * computes an average, total or count from the details, so those numbers stay as the caller stored
 * them, and isSupportAction reads only the forehand and backhand counters.
 */
package com.talvidex.lenwave.device.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Inning data of a racket device: power and speed statistics, the count of each stroke kind and
 * one action per stroke. Badminton (and tennis) and ping-pong share this layout.
 */
public class StrokeDataBean<A extends BadmintonAction> extends DeviceDataBean {
    /**
     * Inning_Power and Inning_Speed have no accessors here, unlike the Ave, Max and Total pairs,
     * so they are read and written only as fields.
     */
    public int Inning_Power;
    public int Inning_Speed;
    public int Inning_AvePower;
    public int Inning_AveSpeed;
    public int Inning_MaxPower;
    public int Inning_MaxSpeed;
    public int Inning_TotalPower;
    public int Inning_TotalSpeed;
    /**
     * These two counters are the only input of isSupportAction; leaving both at 0 marks the bean
     * as carrying no stroke-kind data.
     */
    public int Inning_ForehandCount;
    public int Inning_BackhandCount;
    public int Inning_UphandCount;
    public int Inning_DownhandCount;
    public int Inning_SmallCount;
    public int Inning_HangCount;
    public int Inning_JumpCount;
    public int Inning_PickCount;
    public int Inning_SpikeCount;
    public int Inning_SmoothCount;
    /**
     * Has no accessor in this class, so it is read and written only as a field.
     */
    public int Inning_LastAction;
    /**
     * Starts empty, never null on a new bean; getInning_Details returns this same list, so
     * appending through the getter changes the bean.
     */
    public List<A> Inning_Details = new ArrayList<A>();

    public int getInning_AvePower() {
        return Inning_AvePower;
    }

    public int getInning_AveSpeed() {
        return Inning_AveSpeed;
    }

    public int getInning_MaxPower() {
        return Inning_MaxPower;
    }

    public int getInning_MaxSpeed() {
        return Inning_MaxSpeed;
    }

    public int getInning_TotalPower() {
        return Inning_TotalPower;
    }

    public int getInning_TotalSpeed() {
        return Inning_TotalSpeed;
    }

    public int getInning_ForehandCount() {
        return Inning_ForehandCount;
    }

    public int getInning_BackhandCount() {
        return Inning_BackhandCount;
    }

    public int getInning_UphandCount() {
        return Inning_UphandCount;
    }

    public int getInning_DownhandCount() {
        return Inning_DownhandCount;
    }

    public int getInning_SmallCount() {
        return Inning_SmallCount;
    }

    public int getInning_HangCount() {
        return Inning_HangCount;
    }

    public int getInning_JumpCount() {
        return Inning_JumpCount;
    }

    public int getInning_PickCount() {
        return Inning_PickCount;
    }

    public int getInning_SpikeCount() {
        return Inning_SpikeCount;
    }

    public int getInning_SmoothCount() {
        return Inning_SmoothCount;
    }

    public List<A> getInning_Details() {
        return Inning_Details;
    }

    public void setInning_AvePower(int Inning_AvePower) {
        this.Inning_AvePower = Inning_AvePower;
    }

    public void setInning_AveSpeed(int Inning_AveSpeed) {
        this.Inning_AveSpeed = Inning_AveSpeed;
    }

    public void setInning_MaxPower(int Inning_MaxPower) {
        this.Inning_MaxPower = Inning_MaxPower;
    }

    public void setInning_MaxSpeed(int Inning_MaxSpeed) {
        this.Inning_MaxSpeed = Inning_MaxSpeed;
    }

    public void setInning_TotalPower(int Inning_TotalPower) {
        this.Inning_TotalPower = Inning_TotalPower;
    }

    public void setInning_TotalSpeed(int Inning_TotalSpeed) {
        this.Inning_TotalSpeed = Inning_TotalSpeed;
    }

    public void setInning_ForehandCount(int Inning_ForehandCount) {
        this.Inning_ForehandCount = Inning_ForehandCount;
    }

    public void setInning_BackhandCount(int Inning_BackhandCount) {
        this.Inning_BackhandCount = Inning_BackhandCount;
    }

    public void setInning_UphandCount(int Inning_UphandCount) {
        this.Inning_UphandCount = Inning_UphandCount;
    }

    public void setInning_DownhandCount(int Inning_DownhandCount) {
        this.Inning_DownhandCount = Inning_DownhandCount;
    }

    public void setInning_SmallCount(int Inning_SmallCount) {
        this.Inning_SmallCount = Inning_SmallCount;
    }

    public void setInning_HangCount(int Inning_HangCount) {
        this.Inning_HangCount = Inning_HangCount;
    }

    public void setInning_JumpCount(int Inning_JumpCount) {
        this.Inning_JumpCount = Inning_JumpCount;
    }

    public void setInning_PickCount(int Inning_PickCount) {
        this.Inning_PickCount = Inning_PickCount;
    }

    public void setInning_SpikeCount(int Inning_SpikeCount) {
        this.Inning_SpikeCount = Inning_SpikeCount;
    }

    public void setInning_SmoothCount(int Inning_SmoothCount) {
        this.Inning_SmoothCount = Inning_SmoothCount;
    }

    /**
     * Devices that report stroke kinds count every stroke as forehand or backhand; early devices
     * report none, so their beans carry no action data.
     */
    public boolean isSupportAction() {
        // Example: a forehand count of 3 and a backhand count of 2 sum to 5, so this returns true;
        // both left at the default 0 give false, as for a bean whose counters were never set.
        return Inning_ForehandCount + Inning_BackhandCount > 0;
    }
}

