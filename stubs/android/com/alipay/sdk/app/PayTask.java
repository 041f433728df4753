/*
 * Stand-in for Alipay's SDK (stubs/): billing is not rebuilt. pay() answers in Alipay's form
 * resultStatus={..};memo={..};result={..} with a not-paid status (6001, cancelled), unless a
 * test's own call to setResultStatus gives another.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        String memo = "9000".equals(resultStatus) ? "" : "未支付";
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + orderInfo + "}";
    }
}
