/*
 * Serializable broadcast option with an id, sort order, title, int type code and selection flag;
 * the TYPE_ constants sit beside the type field, but nothing checks the field against them.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class BroadcastEntity implements Serializable {
	/**
	 * Ignore and Transient keep this constant out of both ORM mappings.
	 */
	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	public final static int TYPE_100 = 100;
	public final static int TYPE_50 = 50;
	public final static int TYPE_20 = 20;
	public final static int TYPE_1 = 1;

	public int id;
	public int sortId;
	public String title;
	public int type;

	public boolean isSelected;

}
