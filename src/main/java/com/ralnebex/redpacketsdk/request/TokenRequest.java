/*
 * A DataRequest bound to String, so data arrives as text.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

/**
 * 获取令牌请求，返回令牌
 */
public class TokenRequest extends DataRequest<String> {

    public TokenRequest(Context context) {
        super(context, String.class);
    }
}
