/*
 * Serializable holder of a title, an inning UUID string, a time and an item type code, as public
 * fields with no behavior.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class CompetitiveHistoryEntity implements Serializable{

	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	
	public String title;
	
	
	public String inningUUid;
	
	public java.util.Date time;
	

	
	public int itemType;
	
	
}
