/*
 * Describes one target range for a target object type: minimum and maximum bounds, a boolean
 * format flag and a slogan string. It is keyed by an afinal @Id primary key, and its getters and
 * setters pass values through unchanged.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class TargetIntervals implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    public int Id;

    /**
     * Nothing here requires Min to be at most Max or checks either bound. A range built as Max 5,
     * Min 10 is stored as given, so code testing a value against it must handle a swapped pair.
     */
    public int TargetInterval_Max; // 最大值

    public int TargetInterval_Min; // 最小值

    /**
     * Because the format is a boolean, it can select between only two formats; its readers decide
     * which is which.
     */
    public boolean TargetInterval_Format; // 格式

    /**
     * The slogan is stored as given and may be null.
     */
    public String TargetInterval_Slogan; // 标语

    /**
     * The object type is an int code; several ranges may share one type, since nothing here makes
     * it unique.
     */
    public int TargetObject_Type; // 目标对象类型

    public int getTargetInterval_Max() {
        return TargetInterval_Max;
    }

    public void setTargetInterval_Max(int targetInterval_Max) {
        TargetInterval_Max = targetInterval_Max;
    }

    public int getTargetInterval_Min() {
        return TargetInterval_Min;
    }

    public void setTargetInterval_Min(int targetInterval_Min) {
        TargetInterval_Min = targetInterval_Min;
    }

    public boolean isTargetInterval_Format() {
        return TargetInterval_Format;
    }

    public void setTargetInterval_Format(boolean targetInterval_Format) {
        TargetInterval_Format = targetInterval_Format;
    }

    public String getTargetInterval_Slogan() {
        return TargetInterval_Slogan;
    }

    public void setTargetInterval_Slogan(String targetInterval_Slogan) {
        TargetInterval_Slogan = targetInterval_Slogan;
    }

    public int getTargetObject_Type() {
        return TargetObject_Type;
    }

    public void setTargetObject_Type(int targetObject_Type) {
        TargetObject_Type = targetObject_Type;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }
}
