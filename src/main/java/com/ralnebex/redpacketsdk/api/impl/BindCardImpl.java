/*
 * Binds a card by sending its number, ID number, real name and phone to the bind-card endpoint
 * through a DataRequest. The String result, or the error, goes straight to the callback given at
 * construction.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.BindCardApi;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.request.DataRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定银行卡接口: the card's fields as the recharge request sends them; the result is the new
 * card's id.
 */
public class BindCardImpl implements BindCardApi {

    private Context context;
    private RPValueCallback<String> callback;

    public BindCardImpl(Context context, RPValueCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void bindCard(BankInfo bankInfo) {
        // String.class makes the result arrive as a plain String.
        DataRequest<String> request = new DataRequest<>(context, String.class);
        request.setCallback(callback);
        Map<String, String> params = new HashMap<>();
        // The keys are the server's parameter names. A null field in bankInfo is stored as a null
        // value, because HashMap allows null values.
        params.put("CardNo", bankInfo.cardNo);
        params.put("IDCard", bankInfo.IDNo);
        params.put("Realname", bankInfo.realName);
        params.put("Telephone", bankInfo.phoneNo);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/bind-card", params);
    }
}
