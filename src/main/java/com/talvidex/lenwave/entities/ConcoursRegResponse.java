package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.wallet.PayInfo;

import java.io.Serializable;

/**
 * 报名结果：组别、报名人信息、报名状态及待支付信息
 *
 */
public class ConcoursRegResponse implements Serializable {

	private ConcoursGroupEntity group;

	private String name;

	private int sex;

	private String phone;

	/**
	 * 报名状态
	 */
	private String reg_state;

	private PayInfo pay_info;

	public ConcoursGroupEntity getGroup() {
		return group;
	}

	public String getName() {
		return name;
	}

	public int getSex() {
		return sex;
	}

	public String getPhone() {
		return phone;
	}

	public PayInfo getPay_info() {
		return pay_info;
	}

	/**
	 * reg_state is compared ignoring case, as in ConcoursEntity; a null state gives false.
	 */
	public boolean isWaitPay() {
		return "WAIT_PAY".equalsIgnoreCase(reg_state);
	}
}
