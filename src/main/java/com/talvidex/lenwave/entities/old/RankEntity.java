/*
 * Serializable ranking result that pairs an integer rank with a list of RankItemEntity rows.
 */
package com.talvidex.lenwave.entities.old;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

public class RankEntity implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;
	public int rank;
	public List<RankItemEntity> list;

}
