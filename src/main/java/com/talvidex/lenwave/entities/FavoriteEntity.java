/*
 * Records one favorite as public fields: its id, the UserEntity involved and when it was made.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class FavoriteEntity  implements Serializable {


	@Transient
	private static final long serialVersionUID = 1L;
	
	public int Favorite_Id;

	
	public UserEntity Favorite_User;

	
	
	public java.util.Date Favorite_Time;
	
}
