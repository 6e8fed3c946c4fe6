/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). There is no Alipay app or server
 * here: every order comes back unpaid, with the Alipay result string for a payment the user did not
 * complete (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        // This returns at once, on any thread; Alipay's pay blocks until the user has finished
        // with the payment.
        return UNPAID;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return UNPAID;
    }
}
