/*
 * Serializable record of an id, a title and an ordering index, with the version constant excluded
 * from both ORMs.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class CatEntity  implements Serializable{
	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	public int Id;
	public String Title;
	public int OrderIndex;
}
