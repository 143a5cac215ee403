/*
 * Read-only pair of the user's score and rank in a competition; nothing in this class sets either
 * value.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

/**
 * 我的赛事成绩与排名
 *
 */
public class ConcoursMyRank implements Serializable {

	private int score;

	private int rank;

	public int getScore() {
		return score;
	}

	public int getRank() {
		return rank;
	}
}
