/*
 * Submits an SMS code and a device ID for device verification, with this presenter registered as
 * the model's callback. It forwards the model's success value, or its error code and message,
 * unchanged to the callback supplied by the caller.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.DeviceVerifyApi;
import com.ralnebex.redpacketsdk.api.impl.DeviceVerifyImpl;

public class VerifySmsPresenter implements RPValueCallback<String> {

    private RPValueCallback<String> mCallback;

    private DeviceVerifyApi mVerifySmsModel;

    public VerifySmsPresenter(Context context, RPValueCallback<String> callback) {
        this.mCallback = callback;
        this.mVerifySmsModel = new DeviceVerifyImpl(context, this);
    }

    public void verifySmsCode(String smsCode, String deviceId) {
        mVerifySmsModel.verifyDevice(smsCode, deviceId);
    }

    @Override
    public void onSuccess(String String) {
        // No filtering happens here, so an empty or null result is forwarded too.
        mCallback.onSuccess(String);
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onError(code, message);
    }
}
