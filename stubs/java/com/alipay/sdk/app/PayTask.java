/*
 * Stand-in for Alipay's SDK PayTask, which is not part of this project. It pays nothing: pay()
 * answers in Alipay's form with the status 6001 (not paid) unless a test's own call set another.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status pay() answers. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo, boolean showLoading) {
        boolean paid = "9000".equals(resultStatus);
        return "resultStatus={" + resultStatus + "};memo={" + (paid ? "" : "not paid") + "};result={"
                + (paid ? orderInfo + "&success=\"true\"" : "") + "}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    public String getVersion() {
        return "stand-in 1.0";
    }
}
