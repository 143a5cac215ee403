/*
 * Serializable record of totals: a count, a duration, the number and maximum of trips, and
 * calories, plus a guid, an int state and a method name string, all held as public fields.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class WebDataEntity implements Serializable {

	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * 总次数
	 */
	public int count;
	/**
	 * 总时间
	 */
	public int duration;
	/**
	 * 打数
	 */
	public int numberOfTrips;
	/**
	 * 最高打数
	 */
	public int maxCountOfTrips;
	/**
	 * 消耗卡洛里
	 */
	public float calorie;
	public String guid;
	public int state;
	public String methodName;
}
