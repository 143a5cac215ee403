/*
 * Serializable holder for one payment request, read through getters. Only money, pay_type, subject
 * and prompt have setters; the other fields have getters only.
 */
package com.talvidex.lenwave.wallet;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 支付信息：金额（分）、支付类型（2 提现，3/4 余额支付，5 转账）及参与签名的字段。
 * PayActivity 通过 Serializable extra 接收。
 */
public class PayInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps instances serialized before a change to the class readable
     * after it; the annotations tell both ORM libraries to skip this field.
     */
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    private long money;
    private int pay_type;
    private long timestamp;
    private String noncestr;
    private String notify_url;
    private String out_trade_no;
    private String subject;
    private String metadata;
    private String description;

    /**
     * 输入支付密码时的提示
     */
    private String prompt;

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getDescription() {
        return description;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
