/*
 * Gson-mapped recharge reply that carries a trade number, an int payment type and a payload whose
 * type T the caller chooses.
 */
package com.talvidex.lenwave.entities;

import com.google.gson.annotations.SerializedName;

public class WalletRechargeResponse<T> {

    private String trade_no;
    private int pay_type;
    /**
     * Gson fills data from the JSON key "object"; because of type erasure, T must be supplied
     * through a TypeToken, or the payload arrives as Gson's default map and list structures.
     */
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
