/*
 * A DataRequest bound to String, so data arrives as text.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

/**
 * 充值请求，返回交易号
 */
public class RechargeRequest extends DataRequest<String> {

    public RechargeRequest(Context context) {
        super(context, String.class);
    }
}
