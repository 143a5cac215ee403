/*
 * Recharge result with the same shape as WalletPayResponse: a trade number, a pay type and a
 * generic payload read from the JSON key object. The type parameter fixes the payload class for
 * each response.
 */
package com.talvidex.lenwave.wallet;

import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class WalletRechargeResponse<T> extends BaseResponse implements Serializable {
    @Transient
    @Ignore
    private static final long serialVersionUID = 1L;

    private String trade_no;

    private int pay_type;

    @SerializedName("object")
    private T data;

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
