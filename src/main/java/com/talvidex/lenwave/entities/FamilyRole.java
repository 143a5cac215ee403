package com.talvidex.lenwave.entities;

/**
 * 家庭角色 
 *
 */
public interface FamilyRole {
	/**
	 * 爸爸
	 */
	public final int FAMILY_ROLE_FATHER = 1;
	
	/**
	 * 妈妈
	 */
	public final int FAMILY_ROLE_MOTHER = 2;
	/**
	 * 女儿
	 */
	public final int FAMILY_ROLE_DAUGHTER = 3;
	
	/**
	 * 儿子
	 */
	public final int FAMILY_ROLE_SON = 4;
	
	/**
	 * 爷爷
	 */
	public final int FAMILY_ROLE_GRANDFATHER = 5;
	
	/**
	 * 奶奶
	 */
	public final int FAMILY_ROLE_GRANDMOTHER = 6;
	
	/**
	 * 其他
	 */
	public final int FAMILY_ROLE_OTHER = 10;
	
}
