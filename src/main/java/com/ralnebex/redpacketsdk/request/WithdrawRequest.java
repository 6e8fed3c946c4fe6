/*
 * A DataRequest bound to String, so data arrives as text.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

/**
 * 提现请求
 */
public class WithdrawRequest extends DataRequest<String> {

    public WithdrawRequest(Context context) {
        super(context, String.class);
    }
}
