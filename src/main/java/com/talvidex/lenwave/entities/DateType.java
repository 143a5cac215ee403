package com.talvidex.lenwave.entities;

import java.io.Serializable;

/**
 * 日期类型
 *
 */
public class DateType implements Serializable {
	
	/**
	 * 今日
	 */
	public static final int Daily = 1;
	
	/**
	 * 本周
	 */
	public static final int Weekly = 2;
	
	/**
	 * 本月
	 */
	public static final int Monthly = 3;
}
