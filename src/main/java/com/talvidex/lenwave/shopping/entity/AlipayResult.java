package com.talvidex.lenwave.shopping.entity;

import java.util.Map;

/**
 * 支付宝 payV2 的结果：resultStatus（"9000" 为支付成功）与 result。
 */
public class AlipayResult {
    private Map<String, String> rawResult;
    private String resultStatus;
    private String result;

    public AlipayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
        parse();
    }

    /**
     * Reads the two keys of the raw result again; a null map leaves them null.
     */
    public void parse() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
