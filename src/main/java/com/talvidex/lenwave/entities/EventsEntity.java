/*
 * Holds one event listing as public fields: id, state and type codes, poster and image URLs, a
 * quota and an audit flag. StartTime and EndTime are strings, not Dates, so any time comparison
 * must parse them first.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 赛事
 *
 */
public class EventsEntity  implements Serializable {


	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;
	
	public int Id;
	
	public int State;
	
	/**
	 * 赛事海报
	 */
	public String Poster;
	
	/**
	 * 标题
	 */
	public String Title;
	
	
	
	/**
	 * 开始时间
	 */
	public String StartTime;
	
	
	/**
	 * 结束时间
	 */
	public String EndTime;
	
	
	/**
	 * 是否审核
	 */
	public boolean IsAudit;
	
	
	public String ImageUrl;
	
	public String Url;
	
	
	public int Quota;
	
	
	public int Type;
	
}
