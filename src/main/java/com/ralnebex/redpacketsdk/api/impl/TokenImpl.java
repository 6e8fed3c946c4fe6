/*
 * Requests a token by serializing the whole TokenData into a string with JsonSerializer's shared
 * instance. That string, not a map, is sent to a fixed URL through a new TokenRequest. The result
 * goes to the callback set at construction.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.TokenApi;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.request.TokenRequest;
import com.ralnebex.redpacketsdk.utils.JsonSerializer;

/**
 * 获取令牌接口
 */

public class TokenImpl implements TokenApi {

    private Context context;
    private RPValueCallback<String> callback;

    public TokenImpl(Context context, RPValueCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void requestToken(TokenData tokenData) {
        TokenRequest request = new TokenRequest(context);
        request.setCallback(callback);

        request.sendRequest("https://rpv2.redpacket.example/token/easemob", JsonSerializer.getInstance().serialize(tokenData));
    }
}
