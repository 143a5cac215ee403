/*
 * Serializable holder of activity totals and time fields, including days, count, time, calorie,
 * device types, day of week and AM or PM, all public with no accessors or checks.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 活动信息
 */
public class ActivityInfoEntity implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;
	public int Activity_Days;
	public int Total_Count;
	public long Total_Time;
	public double Total_Calorie;
	public int Activity_DeviceType;
	public int Activity_LastDeviceType;
	public Date Activity_Time;
	public int Active_DayOfWeek;
	public int Active_AMOrPM;
}
