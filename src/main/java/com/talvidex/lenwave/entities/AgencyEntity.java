/*
 * Serializable agency record extending EntityBase, adding a type, a sale profit rate and a user
 * name with plain getters and setters.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 代理商
 */
public class AgencyEntity  extends EntityBase implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;

	// 代理商类型
	private int Type;
	// 销售利润率
	private float SaleProfit;
	// 用户名称
	private String UserName;

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public float getSaleProfit() {
		return SaleProfit;
	}

	public void setSaleProfit(float saleProfit) {
		SaleProfit = saleProfit;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

}
