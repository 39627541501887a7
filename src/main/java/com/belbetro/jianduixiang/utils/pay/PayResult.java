/*
 * Wraps the map returned by an Alipay payV2 call. Each getter returns the raw string, or null when
 * the key is missing or the map itself was null.
 */
package com.belbetro.jianduixiang.utils.pay;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回的结果：resultStatus（"9000" 成功、"8000" 处理中…）、result、memo
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // Puts each field in braces, so a null field prints as {null}.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
