/*
 * A DataRequest whose data object Gson reads into a PayInfo by field name.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

import com.ralnebex.redpacketsdk.bean.PayInfo;

/**
 * 钱包信息请求
 */
public class WalletRequest extends DataRequest<PayInfo> {

    public WalletRequest(Context context) {
        super(context, PayInfo.class);
    }
}
