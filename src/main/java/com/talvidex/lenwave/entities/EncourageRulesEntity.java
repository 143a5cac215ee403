/*
 * Holds one reward rule as public fields: the rule text, the start and end times it applies
 * between, and the channel and action strings it concerns. It has no behavior.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 奖励规则
 *
 */
public class EncourageRulesEntity  implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * 奖励规则
	 */
	public String Encourage_Rule;
	
	
	/**
	 * 开始时间
	 */
	public java.util.Date Encourage_StartTime;
	
	
	/**
	 * 结束时间
	 */
	public java.util.Date Encourage_EndTime;
	
	/**
	 * 活动渠道
	 */
	public String Encourage_Channel;
	/**
	 * 活动动作
	 */
	public String Encourage_Action;
}
