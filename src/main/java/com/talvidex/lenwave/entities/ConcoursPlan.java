/*
 * A competition stage made of a title and its recommended articles; getArticles returns the held
 * list itself, not a copy.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 比赛阶段
 *
 */
public class ConcoursPlan implements Serializable {

	private String title;

	private List<ConcoursPlanArticle> articles;

	public String getTitle() {
		return title;
	}

	public List<ConcoursPlanArticle> getArticles() {
		return articles;
	}
}
