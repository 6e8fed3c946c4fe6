/*
 * A DataRequest bound to String, so data arrives as text.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

/**
 * 移除银行卡请求
 */
public class RemoveCardRequest extends DataRequest<String> {

    public RemoveCardRequest(Context context) {
        super(context, String.class);
    }
}
