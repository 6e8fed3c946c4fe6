/*
 * Removes a bank card by sending its card ID, as the only entry of a map, with a fixed URL through
 * a new RemoveCardRequest. The callback set at construction receives the result for every call
 * made on this instance.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.RemoveCardApi;
import com.ralnebex.redpacketsdk.request.RemoveCardRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 移除银行卡接口
 */

public class RemoveCardImpl implements RemoveCardApi {

    private Context context;
    private RPValueCallback<String> callback;

    public RemoveCardImpl(Context context, RPValueCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void removeCard(String cardId) {
        RemoveCardRequest request = new RemoveCardRequest(context);
        request.setCallback(callback);

        Map<String, String> params = new HashMap<>();
        params.put("CardId", cardId);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/remove-card", params);
    }
}
