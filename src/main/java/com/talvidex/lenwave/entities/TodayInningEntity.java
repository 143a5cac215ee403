/*
 * Serializable record of one inning: its index, counts, maximum and average frequency, power,
 * calories and duration in seconds. Every figure is an int except calories, which is a double, and
 * nothing here derives one field from another.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 单局信息
 */
public class TodayInningEntity implements Serializable {

	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * 局序号
	 */
	public int Inning_Index;
	/**
	 * 次数
	 */
	public int Inning_Count;
	/**
	 * 第一时间的打击次数
	 */
	public int Inning_CritCount;

	/**
	 * 最大频率
	 */
	public int Inning_MaxFrequency;
	/**
	 * 平均频率
	 */
	public int Inning_AveFrequency;
	/**
	 * 功率
	 */
	public int Inning_Power;
	/**
	 * 卡路里
	 */
	public double Inning_Calorie;
	/**
	 * 单局运动时间(单位秒)
	 */
	public int Inning_Duration;
}
