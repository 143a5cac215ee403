/*
 * Holds one day's running totals and maxima as public mutable fields, each starting at zero. It is
 * Serializable, so the whole set can be passed or stored in one piece.
 */
package com.talvidex.lenwave.bean;

import java.io.Serializable;

public class CollectDayData implements Serializable {
	public double todayCalories = 0;
	public int todayBeatTimes = 0;
	public int todayDuration = 0;
	public int todayMaxSpeed = 0;
	public int todayMaxPower = 0;
	/**
	 * Speed and power are kept as sums here, not as averages.
	 */
	public int todaySumSpeed = 0; 
	public int todaySumPower = 0;

	public int todayZhengCount = 0;
	public int todayAllCount = 0;
	
	public int todayShangCount = 0;
	
	public int todayGaoyuanCount = 0;
	public int todayKoushaCount = 0;
	
	public int todayPingchouCount = 0;
	public int todayTiaoqiuCount = 0;
	public int todayDiaoqiuCount = 0;
	public int todayXiaoqiuCount = 0;
	
	public int todayAllRound = 0;
	
	
	
	
	
	
	
}
