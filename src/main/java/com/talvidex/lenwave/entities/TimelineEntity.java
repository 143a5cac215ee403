/*
 * Serializable timeline point that pairs an int timestamp with an int altitude and an int speed,
 * held as public fields with no methods.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 速度海拔时间点
 */
public class TimelineEntity implements Serializable {

	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * 时间时间戳
	 */
	public int time;
	/**
	 * 海拔
	 */
	public int altitude;
	/**
	 * 速度
	 */
	public int speed;
}
