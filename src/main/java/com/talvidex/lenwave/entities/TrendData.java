/*
 * One point of a trend series: a start time string, an int value that TrendEntity sums and
 * maximizes, a duration and calories.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class TrendData implements Serializable {
	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;
	
	public String startTime;
	public int value;
	public int duration;
	public float calories;
}
