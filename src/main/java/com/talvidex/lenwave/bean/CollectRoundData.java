/*
 * Holds the same kinds of counters as the daily totals, but for one round, plus the round's
 * duration and its inning number; all are public mutable fields that start at zero.
 */
package com.talvidex.lenwave.bean;

import java.io.Serializable;

public class CollectRoundData implements Serializable {
	public int roundDuration = 0; // 本轮时间
	public int curInning = 0; //当前轮的次数
	public double roundCalories = 0;
	public int roundZhengCount = 0;
	public int roundShangCount = 0;
	public int roundMaxSpeed = 0;
	public int roundMaxPower = 0;
	public int roundGaoyuanCount = 0;
	public int roundKoushaCount = 0;
	public int roundXiaoqiuCount = 0;
	public int roundTiaoqiuCount = 0;
	public int roundDiaoqiuCount = 0;
	public int roundPingchouCount = 0;
	public int roundAllCount = 0;
	public int roundBeatTimes = 0; // 击打次数
	public int roundSumSpeed = 0; 
	public int roundSumPower = 0;
	
	
	
	/**
	 * Adds nothing to the declared zero defaults.
	 */
	public CollectRoundData(){
		
	}
}
