/*
 * Stand-in for the Alipay SDK's PayTask, which no registry serves.
 * Billing: there is no payment here, so pay() always answers unpaid, with resultStatus 6001
 * (cancelled), never the success status 9000. The answer sits in a package-private field so that
 * only test code in this package can change it; no app code can.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static String answer = "resultStatus={6001};memo={unpaid};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return answer;
    }
}
