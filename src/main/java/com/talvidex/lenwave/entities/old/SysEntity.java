/*
 * Serializable system record: a row id, system id, name and state, then separate version,
 * release-note and URL strings for Android and for iOS.
 */
package com.talvidex.lenwave.entities.old;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class SysEntity implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;
	
	public int id;
	public int Sys_Id;
	public String Sys_Name;
	public String Sys_State;
	public String Sys_AndroidVersion;
	public String Sys_AndroidReleaseNote;
	public String Sys_AndroidUrl;
	public String Sys_IOSVersion;
	public String Sys_IOSReleaseNote;
	public String Sys_IOSUrl;
	
}
