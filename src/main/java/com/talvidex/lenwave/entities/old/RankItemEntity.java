/*
 * Serializable ranking row for one user: id, name, sex code, address, float rank value, experience
 * text and UserHead string.
 */
package com.talvidex.lenwave.entities.old;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class RankItemEntity implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;

	public int Userid;
	public String Username;
	public int UserSex;
	public String Useraddress;
	public float RankValue;
	public String UserExp;
	public String UserHead;
}
