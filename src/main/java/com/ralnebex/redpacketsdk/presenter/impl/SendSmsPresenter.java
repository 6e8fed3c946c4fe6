/*
 * Two POST requests share one caller callback, which receives the data text or the server's error.
 * The form with no arguments sends an empty form. The BankInfo form sends the card's details as
 * fields.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.request.DataRequest;

import java.util.HashMap;

/**
 * Asks the server to text a device-check code, or a code to the phone of a bound card for setting
 * the pay password; the result is the phone number it went to.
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
        // The empty map still makes this a form POST, because the one-argument sendRequest would
        // send a GET.
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/device-sms", new HashMap<String, String>());
    }

    /**
     * The card's holder, ID number, number and phone, which the server checks against the cards bound.
     */
    public void sendSms(BankInfo bankInfo) {
        DataRequest<String> request = new DataRequest<>(mContext, String.class);
        request.setCallback(mCallback);
        // A null field in bankInfo is left out of the form by DataRequest rather than sent as
        // empty.
        HashMap<String, String> params = new HashMap<>();
        params.put("CardNo", bankInfo.cardNo);
        // Keys follow the server's names, so IDNo travels as IDCard and realName as Realname.
        params.put("IDCard", bankInfo.IDNo);
        params.put("Realname", bankInfo.realName);
        params.put("Telephone", bankInfo.phoneNo);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/pwd-sms", params);
    }
}
