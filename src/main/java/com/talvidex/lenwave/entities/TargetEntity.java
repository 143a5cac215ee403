/*
 * Stores exercise targets for one user and device type: a calorie target, a count target and a
 * time target, plus a code for the kind of target. It is a plain mapped row with an afinal @Id
 * primary key and matching getters and setters, and it holds no logic.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class TargetEntity implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    public int Id; // id

    /**
     * The calorie target is a double while the count and time targets are ints, so only calories
     * can hold a fractional goal.
     */
    public double Device_CalorieTarget; // 卡路里目标

    public int Device_CountTarget; // 步数目标

    public int Device_TimeTarget; // 时间目标

    /**
     * The target type is a bare int code; nothing here links its values to one of the three
     * targets.
     */
    public int Device_TargetType; // 目标类型

    public String User_Name; // 用户名

    /**
     * The device type is also an int code, stored as given.
     */
    public int Device_Type; // 设备类型

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public double getDevice_CalorieTarget() {
        return Device_CalorieTarget;
    }

    public void setDevice_CalorieTarget(double device_CalorieTarget) {
        Device_CalorieTarget = device_CalorieTarget;
    }

    public int getDevice_CountTarget() {
        return Device_CountTarget;
    }

    public void setDevice_CountTarget(int device_CountTarget) {
        Device_CountTarget = device_CountTarget;
    }

    public int getDevice_TimeTarget() {
        return Device_TimeTarget;
    }

    public void setDevice_TimeTarget(int device_TimeTarget) {
        Device_TimeTarget = device_TimeTarget;
    }

    public int getDevice_TargetType() {
        return Device_TargetType;
    }

    public void setDevice_TargetType(int device_TargetType) {
        Device_TargetType = device_TargetType;
    }

    public String getUser_Name() {
        return User_Name;
    }

    public void setUser_Name(String user_Name) {
        User_Name = user_Name;
    }

    public int getDevice_Type() {
        return Device_Type;
    }

    public void setDevice_Type(int device_Type) {
        Device_Type = device_Type;
    }

}
