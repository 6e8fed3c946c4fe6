/*
 * A DataRequest bound to String, handing the data field over as text.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

/**
 * 充值验证请求
 */
public class RechargeVerifyRequest extends DataRequest<String> {

    public RechargeVerifyRequest(Context context) {
        super(context, String.class);
    }
}
