/*
 * Serializable result holding only out_trade_no, which has a getter and no setter.
 */
package com.talvidex.lenwave.wallet;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 余额支付的结果对象（WalletPayResponse 的 "object"）；out_trade_no 形如 "concours:<id>|..."。
 */
public class PayObject implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    private String out_trade_no;

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
