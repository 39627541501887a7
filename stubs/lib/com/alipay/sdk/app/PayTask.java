// Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android). The artifact is served, but
// Alipay is a billing service and gets a plain stand-in by project decision: every payment answers
// unpaid, resultStatus "6001" (the user cancelled). Only a test's own call to setResultForTest can
// change the answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String resultStatusForTest;

    public PayTask(Activity activity) {
    }

    /**
     * orderInfo and showPayLoading are ignored; the real payV2 carries out the payment that
     * orderInfo describes.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = resultStatusForTest;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status != null ? status : "6001");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    /** For tests only: the resultStatus that payV2 answers from now on (null restores "6001"). */
    public static void setResultForTest(String resultStatus) {
        resultStatusForTest = resultStatus;
    }
}
