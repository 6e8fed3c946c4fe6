/*
 * Updates a bank card's branch province, city, name and code. It copies those fields of a
 * WithdrawInfo into a string map and hands the map, with a fixed endpoint URL, to a new
 * CardInfoRequest. The context and callback are fixed at construction and reused by every call, so
 * each update reports through the same callback.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.CardInfoApi;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.request.CardInfoRequest;

import java.util.HashMap;

/**
 * 更新银行卡开户行城市信息接口
 */

public class CardInfoImpl implements CardInfoApi {

    private Context context;
    private RPValueCallback<String> callback;

    public CardInfoImpl(Context context, RPValueCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void updateCardInfo(WithdrawInfo params) {
        CardInfoRequest request = new CardInfoRequest(context);
        request.setCallback(callback);

        // Map keys are the field names the endpoint reads, and a null params throws
        // NullPointerException here before sendRequest is reached.
        HashMap<String, String> data = new HashMap<>();
        data.put("CardId", params.bankCardId);
        data.put("Province", params.province);
        data.put("City", params.city);
        data.put("BankBranchName", params.branchName);
        data.put("BankBranchCode", params.branchCode);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/update-card-info", data);
    }
}
