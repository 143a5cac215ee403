/*
 * Result of uploading a competition score: the recorded score and the rank it earned, both
 * read-only.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

/**
 * 上传赛事成绩的结果：成绩与排名
 *
 */
public class ConcoursUploadScoreResponse implements Serializable {

	private int score;

	private int rank;

	public int getScore() {
		return score;
	}

	public int getRank() {
		return rank;
	}
}
