/*
 * Fetches the user's bound cards with a GET and passes the list, or the server's error code and
 * message, to the CardListCallback given at construction. The presenter is its own request
 * callback, so each getCardList call builds a fresh DataRequest whose answer comes back through
 * onSuccess or onError here.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.CardListCallback;
import com.ralnebex.redpacketsdk.request.DataRequest;

import java.util.ArrayList;

/**
 * Loads the bound bank cards.
 */
public class MyBankCardPresenter implements RPValueCallback<ArrayList<BankInfo>> {

    private Context mContext;
    private CardListCallback mCallback;

    public MyBankCardPresenter(Context context, CardListCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void getCardList() {
        DataRequest<ArrayList<BankInfo>> request = new DataRequest<>(mContext,
                new TypeToken<ArrayList<BankInfo>>() {}.getType());
        request.setCallback(this);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/cards");
    }

    @Override
    public void onSuccess(ArrayList<BankInfo> cardList) {
        mCallback.showBankCardList(cardList);
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onCardListError(code, message);
    }
}
