/*
 * Serializable city record whose id and fid are strings, so any comparison between them is
 * textual.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 城市
 * 
 */
public class CityEntity  implements Serializable{
	@Transient
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String fid;
	public String remark;
}
