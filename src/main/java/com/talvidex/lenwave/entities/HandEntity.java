/*
 * Turns a hand code into a localized label, using the Context given at construction.
 */
package com.talvidex.lenwave.entities;

import android.content.Context;

import com.talvidex.lenwave.R;
import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class HandEntity implements Serializable{

	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * 右手
	 */
	public static final int Right = 0;
	/**
	 * 左手
	 */
	public static final int Left = 1;
	
	private Context mContext = null;
	
	/**
	 * Only 0 (Right) gives the right-hand string; any other int, not just 1, gives the left-hand
	 * one. mContext must come from the Context constructor: the no-arg one leaves it null, and
	 * this call then throws.
	 */
	public String toSimpleString(int handInt) {
		return handInt == Right ? mContext.getResources().getString(R.string.hand_right) : mContext.getResources().getString(R.string.hand_left);
	}
	
	public HandEntity(){
		
	}
	
	public HandEntity(Context ctx){
		this.mContext = ctx;
	}
	
}
