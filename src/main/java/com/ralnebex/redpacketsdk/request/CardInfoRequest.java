/*
 * A DataRequest bound to String, so its data reaches the callback as text.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

/**
 * 更新开户行信息请求
 */
public class CardInfoRequest extends DataRequest<String> {

    public CardInfoRequest(Context context) {
        super(context, String.class);
    }
}
