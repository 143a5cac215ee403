/*
 * Records one follow as public fields: its id, the UserEntity involved and when it happened.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class FollowEntity  implements Serializable {


	@Transient
	private static final long serialVersionUID = 1L;
	
	public int Follow_Id;

	
	public UserEntity Follow_User;

	
	
	public java.util.Date Follow_Time;
	
}
