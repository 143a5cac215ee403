/*
 * One leaderboard row holding the score, a member total and the members whose avatars are shown.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 排行榜中的一行：成绩、成员人数与成员头像
 *
 */
public class ConcoursScoreRank implements Serializable {

	private int score;

	/**
	 * total_count is stored apart from members and is not computed from the list's size.
	 */
	private int total_count;

	private List<ConcoursRankMember> members;

	public int getScore() {
		return score;
	}

	public int getTotal_count() {
		return total_count;
	}

	public List<ConcoursRankMember> getMembers() {
		return members;
	}
}
