/*
 * Fetches the payment methods usable for a recharge and passes them to the constructor's callback
 * as a list of PayTypeInfo.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.ChargeCardModel;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.request.DataRequest;

import java.util.ArrayList;

/**
 * 获取充值可用银行卡接口
 */

public class ChargeCardModelImpl implements ChargeCardModel {

    private Context context;
    private RPValueCallback<ArrayList<PayTypeInfo>> callback;

    public ChargeCardModelImpl(Context context, RPValueCallback<ArrayList<PayTypeInfo>> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void getChargeCard() {
        // The anonymous TypeToken subclass keeps the generic element type, which ArrayList.class
        // would lose, so each element can be built as a PayTypeInfo.
        DataRequest<ArrayList<PayTypeInfo>> request = new DataRequest<>(context,
                new TypeToken<ArrayList<PayTypeInfo>>() {}.getType());
        request.setCallback(callback);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/cards");
    }
}
