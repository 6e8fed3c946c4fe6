package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.request.DataRequest;

import java.util.HashMap;

/**
 * Asks the server to text a device-check code; the result is the phone number it went to.
 */
public class SendSmsPresenter {

    private Context mContext;
    private RPValueCallback<String> mCallback;

    public SendSmsPresenter(Context context, RPValueCallback<String> callback) {
        mContext = context;
        mCallback = callback;
    }

    public void sendSms() {
        DataRequest<String> request = new DataRequest<>(mContext, String.class);
        request.setCallback(mCallback);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/device-sms", new HashMap<String, String>());
    }
}
