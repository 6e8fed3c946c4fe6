/*
 * A DataRequest whose data object Gson reads into a BankInfo by matching field names.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

import com.ralnebex.redpacketsdk.bean.BankInfo;

/**
 * 实名信息请求
 */
public class RealnameInfoRequest extends DataRequest<BankInfo> {

    public RealnameInfoRequest(Context context) {
        super(context, BankInfo.class);
    }
}
