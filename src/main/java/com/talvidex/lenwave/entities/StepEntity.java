/*
 * Holds the settings of a run: step count, duration, calories, speed, step length, action type and
 * sensor sensitivity. The constructor derives a default step length from the signed-in user's
 * height and sets the default sensitivity.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 跑步的参数
 */
public class StepEntity implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    public int stepCount;
    public int duration;
    public double calories;
    /**
     * 跑步的速度
     */
    public int speed;
    /**
     * 步长
     */
    public int stepLen;
    /**
     * 跑步的类型
     */
    public int actionType;
    /**
     * 传感器灵敏度
     */
    public int Sensitivity;

    public StepEntity() {
        // The user's height is cast to int, so any fraction is dropped before the division.
        int height = (int) AuthSession.getUser().getUser_Height();
        // Integer division by 7: a height of 175.9 becomes 175, and 175 / 7 gives a stepLen of 25.
        this.stepLen = height / 7;
        // Starting sensitivity of 10 until a caller sets another value.
        this.Sensitivity = 10;
    }
}
