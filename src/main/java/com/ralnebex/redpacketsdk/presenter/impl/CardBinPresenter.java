/*
 * Sends a card number to the card-bin endpoint and acts as its own callback. It forwards the
 * expected length and the bank name to the view, or forwards the error.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.callback.CardBinCallback;
import com.ralnebex.redpacketsdk.request.DataRequest;

/**
 * Looks up the bank and card number length of a card number's first digits.
 */
public class CardBinPresenter implements RPValueCallback<CardBinPresenter.CardBin> {

    private Context mContext;
    private CardBinCallback mCallback;

    public CardBinPresenter(Context context, CardBinCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void queryCardBin(String cardNo) {
        DataRequest<CardBin> request = new DataRequest<>(mContext, CardBin.class);
        request.setCallback(this);
        // The number is appended to the query as it stands, e.g. "123456" gives
        // ...card-bin?CardNo=123456. Every call starts a new request.
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/card-bin?CardNo=" + cardNo);
    }

    @Override
    public void onSuccess(CardBin cardBin) {
        // The length sets the input field's limit, and the name is shown to the user.
        mCallback.setEditTextLength(cardBin.cardNoLength);
        mCallback.showBankName(cardBin.bankName);
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onError(code, message);
    }

    static class CardBin {
        String bankName;
        int cardNoLength;
    }
}
