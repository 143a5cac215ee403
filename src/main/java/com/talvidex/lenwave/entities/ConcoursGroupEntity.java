/*
 * A competition group with an id, a name and a joined flag; with getters only and no constructor,
 * its values can only arrive through deserialization or reflection.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

/**
 * 赛事组别
 *
 */
public class ConcoursGroupEntity implements Serializable {

	private int id;

	private String name;

	/**
	 * 是否已加入该组
	 */
	private boolean is_joined;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isIs_joined() {
		return is_joined;
	}
}
