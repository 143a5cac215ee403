/*
 * Serializable holder of today's activity totals: a count, power and speed sums as longs, calories
 * as a double, total time in seconds, and one nested TodayInningEntity with a single inning's
 * figures.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 今日动态信息
 */
public class TodayActivityInfoEntity implements Serializable {

	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * 总次数
	 */
	public int Count;

	/**
	 * 总功率
	 */
	public long TotalPower;
	/**
	 * 总速度
	 */
	public long TotalSpeed;
	/**
	 * 消耗卡路里
	 */
	public double Calorie;
	/**
	 * 运动总时间(单位秒)
	 */
	public long Time;

	/**
	 * 单局信息
	 */
	public TodayInningEntity Inning;
}
