/*
 * Requests a token through the token model and passes its success or error, unchanged, to the
 * callback given at construction.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.TokenApi;
import com.ralnebex.redpacketsdk.api.impl.TokenImpl;
import com.ralnebex.redpacketsdk.bean.TokenData;

public class RPTokenPresenter implements RPValueCallback<String> {

    private TokenApi mLMTokenModel;
    private RPValueCallback<String> mCallback;

    public RPTokenPresenter(Context context, RPValueCallback<String> callback) {
        mLMTokenModel = new TokenImpl(context, this);
        mCallback = callback;
    }


    /**
     * The result arrives later through onSuccess or onError on this presenter.
     */
    public void initRPToken(TokenData data) {
        mLMTokenModel.requestToken(data);
    }


    @Override
    public void onError(String code, String message) {
        mCallback.onError(code, message);
    }

    @Override
    public void onSuccess(String token) {
        mCallback.onSuccess(token);
    }
}
