/*
 * Static helpers that split a URL at '?' into its page part and a map of query parameters.
 */
package com.belbetro.jianduixiang.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CRequest implements Serializable {
    public CRequest(){

    }
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> mapRequest = new HashMap<>();


        String[] arrSplit = null;

        String strUrlParam = truncateUrlPage(url);
        if (strUrlParam == null) {
            return mapRequest;
        }

        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");

            if (arrSplitEqual.length > 1) {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                if (!arrSplitEqual[0].isEmpty()) {
                    mapRequest.put(arrSplitEqual[0], "");

                }
            }
        }
        return mapRequest;
    }


    public static String UrlPage(String strURL) {
        String strPage = null;
        String[] arrSplit = null;
        strURL = strURL.trim();
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 0) {
            if (arrSplit.length > 1) {
                if (arrSplit[0] != null) {
                    strPage = arrSplit[0];
                }
            }
        }
        return strPage;
    }

    private static String truncateUrlPage(String strURL) {
        String[] arrSplit = null;
        String strAllParam = null;

        strURL = strURL.trim();
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }
}
