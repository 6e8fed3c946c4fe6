/*
 * Requests the balance endpoint and acts as its own DataRequest callback. It splits the parsed
 * Balance into two view calls and forwards errors unchanged.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.callback.BalanceCallback;
import com.ralnebex.redpacketsdk.request.DataRequest;

/**
 * Loads the wallet balance and the real-name state.
 */
public class BalancePresenter implements RPValueCallback<BalancePresenter.Balance> {

    private Context mContext;
    private BalanceCallback mCallback;

    public BalancePresenter(Context context, BalanceCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void getBalance() {
        DataRequest<Balance> request = new DataRequest<>(mContext, Balance.class);
        // The presenter itself is the callback, so each reply to getBalance lands in onSuccess or
        // onError below.
        request.setCallback(this);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/balance");
    }

    @Override
    public void onSuccess(Balance balance) {
        // The balance text goes first, then the real-name fields; the view gets both from a single
        // response.
        mCallback.showBalance(balance.balance);
        mCallback.showCertificationState(balance.certType, balance.certState, balance.certMessage);
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onError(code, message);
    }

    /**
     * Filled from the response. certType, certState and certMessage feed showCertificationState.
     */
    static class Balance {
        String balance;
        int certType;
        int certState;
        String certMessage;
    }
}
