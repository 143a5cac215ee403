/*
 * Bundles a competition ranking: the ranked score entries in items and the current user's own
 * entry in my_rank, exposed through plain accessors with no ordering or null checks.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 赛事排名
 *
 */
public class ConcoursRankResponse implements Serializable {

	private List<ConcoursScoreRank> items;
	

	private ConcoursMyRank my_rank;

	public List<ConcoursScoreRank> getItems() {
		return items;
	}

	public void setItems(List<ConcoursScoreRank> items) {
		this.items = items;
	}

	public ConcoursMyRank getMy_rank() {
		return my_rank;
	}

	public void setMy_rank(ConcoursMyRank my_rank) {
		this.my_rank = my_rank;
	}
	
	
}
