package com.talvidex.lenwave.wallet;

/**
 * 请求接口返回的基础数据结果
 */
public class BaseResponse {
}
