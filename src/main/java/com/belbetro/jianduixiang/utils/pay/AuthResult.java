/*
 * Parses the map returned by an Alipay auth call, keeping status and memo as given and pulling
 * result_code out of the result string. A null map or a null result leaves the matching fields
 * null.
 */
package com.belbetro.jianduixiang.utils.pay;

import java.util.Map;

/**
 * 支付宝授权结果。result 是 "key=value&key=value" 串，其中 result_code 为 "200" 表示授权成功；
 * removeBrackets 为 true 时去掉值两端的引号。
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    /**
     * Stays null when result has no result_code pair.
     */
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (result == null) {
            return;
        }
        // For example "success=true&result_code=200" splits into two pairs, and the second one
        // yields "200".
        for (String pair : result.split("&")) {
            // eq > 0 skips pairs that have no '=' or start with one, so an empty key never
            // matches.
            int eq = pair.indexOf('=');
            // When the key appears more than once, the last pair wins.
            if (eq > 0 && pair.substring(0, eq).equals("result_code")) {
                resultCode = pair.substring(eq + 1);
                // Strips one quote from each end, so "\"200\"" becomes "200"; an unquoted value or
                // a lone quote is kept as it is.
                if (removeBrackets && resultCode.startsWith("\"") && resultCode.endsWith("\"") && resultCode.length() >= 2) {
                    resultCode = resultCode.substring(1, resultCode.length() - 1);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getMemo() {
        return memo;
    }
}
