/*
 * Carries the WeChat Pay request parameters parsed from JSON. All seven are public string fields,
 * timestamp included, and are read directly with no getters.
 */
package com.talvidex.lenwave.shopping.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 微信支付参数（PayReq 所需）。JSON 中的 "package" 是 Java 关键字，读入 packageValue（也接受 "packageValue"）。
 */
public class WXPayEntity implements Serializable {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    @SerializedName(value = "package", alternate = {"packageValue"})
    public String packageValue;
    public String sign;
}
