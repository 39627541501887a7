/*
 * Turns a distribution channel name into the numeric code string the app reports for it.
 */
package com.belbetro.jianduixiang.utils;

/**
 * 渠道编号转换
 */
public class Encoder {

    /**
     * 渠道名转换为编号：yingyongbao → 1  vivo5 → 2  xiaomi → 3  huawei → 4  oppo4 → 5  jianduixaing → 6，其他返回空字符串
     */
    public static String getChannelCode(String channelCode) {
        // A String switch compares with equals, so matching is case-sensitive and a null name
        // throws NullPointerException instead of reaching default.
        switch (channelCode) {
            case "yingyongbao":
                return "1";
            case "vivo5":
                return "2";
            case "xiaomi":
                return "3";
            case "huawei":
                return "4";
            case "oppo4":
                return "5";
            case "jianduixaing":
                return "6";
            default:
                return "";
        }
    }
}
