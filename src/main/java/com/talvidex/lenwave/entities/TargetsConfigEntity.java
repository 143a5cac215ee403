/*
 * Holds one exercise target configuration: a target type code, two device type codes, an allowed
 * range with its step and default value, and an array of interval objects, all read and written
 * through plain getters and setters. The setters store values exactly as given, so keeping Min,
 * Default and Max in order and the step usable is left to callers. The three int constants are
 * marked @Transient so the afinal mapper does not treat them as columns, and nothing in this class
 * compares them with a field.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class TargetsConfigEntity implements Serializable {
	@Transient
	public static final int COUNT = 1;
	@Transient
	public static final int CALORIES = 2;
	@Transient
	public static final int DURATION = 3;

	/**
	 * Marked for both litesuits and afinal so neither mapper stores it; the fixed value keeps
	 * older serialized copies readable.
	 */
	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	public int Id;//主键
	public String User_Name;//姓名
	public int	TargetObject_Type;//目标类型
	public int Device_Type; //运动模块
	public int	TargetObject_DeviceType;//操作模块
	/**
	 * Min, Max, Interval and Default are independent ints; none is derived from another here.
	 */
	public int	TargetObject_Min;
	public int	TargetObject_Max;
	public int	TargetObject_Interval;
	public int	TargetObject_Default;
	/**
	 * The setter keeps the caller's array reference and the getter hands the same array back, so
	 * edits to it made elsewhere show up in this entity.
	 */
	public TargetIntervals[] Target_Intervals;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getTargetObject_Min() {
		return TargetObject_Min;
	}

	public void setTargetObject_Min(int targetObject_Min) {
		TargetObject_Min = targetObject_Min;
	}

	public int getTargetObject_Max() {
		return TargetObject_Max;
	}

	public void setTargetObject_Max(int targetObject_Max) {
		TargetObject_Max = targetObject_Max;
	}

	public int getTargetObject_Default() {
		return TargetObject_Default;
	}

	public void setTargetObject_Default(int targetObject_Default) {
		TargetObject_Default = targetObject_Default;
	}

	public int getTargetObject_Type() {
		return TargetObject_Type;
	}

	public void setTargetObject_Type(int targetObject_Type) {
		TargetObject_Type = targetObject_Type;
	}

	public int getTargetObject_DeviceType() {
		return TargetObject_DeviceType;
	}

	public void setTargetObject_DeviceType(int targetObject_DeviceType) {
		TargetObject_DeviceType = targetObject_DeviceType;
	}

	public int getTargetObject_Interval() {
		return TargetObject_Interval;
	}

	public void setTargetObject_Interval(int targetObject_Interval) {
		TargetObject_Interval = targetObject_Interval;
	}

	public TargetIntervals[] getTarget_Intervals() {
		return Target_Intervals;
	}

	public void setTarget_Intervals(TargetIntervals[] target_Intervals) {
		Target_Intervals = target_Intervals;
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
