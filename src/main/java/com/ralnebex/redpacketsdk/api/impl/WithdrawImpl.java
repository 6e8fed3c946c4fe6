/*
 * Withdraws a balance to a card by sending the amount, card ID and pay password as a string map to
 * a fixed URL. The map goes through a new WithdrawRequest that reports to the constructor's
 * callback.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.WithdrawApi;
import com.ralnebex.redpacketsdk.request.WithdrawRequest;

import java.util.HashMap;

/**
 * 账户余额提现接口
 */

public class WithdrawImpl implements WithdrawApi {

    private Context context;
    private RPValueCallback<String> callback;

    public WithdrawImpl(Context context, RPValueCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void withdraw(String cardId, String payPwd, String amount) {
        WithdrawRequest request = new WithdrawRequest(context);
        request.setCallback(callback);

        // All three values are put in as given strings, with no format or null check before
        // sending.
        HashMap<String, String> params = new HashMap<>();
        params.put("Amount", amount);
        params.put("CardId", cardId);
        params.put("PayPwd", payPwd);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/withdraw", params);
    }
}
