/*
 * Posts the TokenData bean as a JSON body, with its field names as keys. The caller's
 * RPValueCallback is set directly on the TokenRequest, so success delivers the data field's text
 * and failure the server's code and message, with no handling in between.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.request.TokenRequest;
import com.ralnebex.redpacketsdk.utils.JsonSerializer;

/**
 * Gets a token with the app's signature (partner, user id, timestamp, sign); the result reaches
 * the caller's callback unchanged.
 */
public class RPAuthTokenPresenter {

    private Context mContext;
    private RPValueCallback<String> mCallback;

    public RPAuthTokenPresenter(Context context, RPValueCallback<String> callback) {
        mContext = context;
        mCallback = callback;
    }

    public void initAuthToken(TokenData data) {
        TokenRequest request = new TokenRequest(mContext);
        // Each call builds a new TokenRequest bound to the same callback, so overlapping calls all
        // answer it.
        request.setCallback(mCallback);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/token/sign",
                JsonSerializer.getInstance().serialize(data));
    }
}
