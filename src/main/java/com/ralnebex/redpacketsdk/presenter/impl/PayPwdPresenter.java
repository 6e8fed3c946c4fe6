/*
 * Posts a new pay password together with the SMS code as form fields. On any success code it tells
 * the PayPwdCallback to move on, without reading the answer text.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.callback.PayPwdCallback;
import com.ralnebex.redpacketsdk.request.DataRequest;

import java.util.HashMap;

/**
 * Sets (or resets) the pay password with the SMS code of the bound card's phone.
 */
public class PayPwdPresenter implements RPValueCallback<String> {

    private Context mContext;
    private PayPwdCallback mCallback;

    public PayPwdPresenter(Context context, PayPwdCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void setPayPwd(String payPwd, String smsCode) {
        DataRequest<String> request = new DataRequest<>(mContext, String.class);
        request.setCallback(this);
        HashMap<String, String> params = new HashMap<>();
        // A null password or code is dropped from the form by DataRequest before sending, so the
        // server then sees that field missing rather than empty.
        params.put("PayPwd", payPwd);
        params.put("Captcha", smsCode);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/set-pwd", params);
    }

    @Override
    public void onSuccess(String result) {
        mCallback.toChangActivity();
    }

    @Override
    public void onError(String code, String message) {
        // The server's code and message pass through unchanged.
        mCallback.onError(code, message);
    }
}
