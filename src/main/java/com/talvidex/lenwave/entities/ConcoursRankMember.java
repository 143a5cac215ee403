/*
 * A member shown in a ranking, carrying only an avatar URL behind its single getter.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

/**
 * 排名中的成员
 *
 */
public class ConcoursRankMember implements Serializable {

	private String avatar_url;

	public String getAvatar_url() {
		return avatar_url;
	}
}
