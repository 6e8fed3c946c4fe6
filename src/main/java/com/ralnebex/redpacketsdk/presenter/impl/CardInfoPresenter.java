/*
 * Fetches card info before a withdrawal and acts as its own callback. It routes the view through
 * checks on the response made in a fixed order.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.callback.CardInfoCallBack;
import com.ralnebex.redpacketsdk.request.DataRequest;

/**
 * Before a withdrawal: without a pay password or a bound card the view is sent to bind one,
 * else it gets the card to withdraw to.
 */
public class CardInfoPresenter implements RPValueCallback<CardInfoPresenter.CardInfo> {

    private Context mContext;
    private CardInfoCallBack mCallback;

    public CardInfoPresenter(Context context, CardInfoCallBack callback) {
        mContext = context;
        mCallback = callback;
    }

    public void getUserCardInfo() {
        DataRequest<CardInfo> request = new DataRequest<>(mContext, CardInfo.class);
        request.setCallback(this);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/card-info");
    }

    @Override
    public void onSuccess(CardInfo cardInfo) {
        // The password check comes first, so with neither a password nor a card the view gets 0,
        // not 1. Only when hasPwd is true and a card is present does the card go to
        // toWithdrawMoney.
        if (!cardInfo.hasPwd) {
            mCallback.toBindBankCard(0);
        } else if (cardInfo.card == null) {
            mCallback.toBindBankCard(1);
        } else {
            mCallback.toWithdrawMoney(cardInfo.card);
        }
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onInfoError(code, message);
    }

    /**
     * Shape of the response: the password flag and the card to withdraw to, if there is one.
     */
    static class CardInfo {
        boolean hasPwd;
        WithdrawInfo card;
    }
}
