/*
 * Hands a card id to a RemoveCardImpl and relays its outcome to the RemoveBankCardCallback. The
 * presenter passes itself to RemoveCardImpl as the result callback, so the answer to removeCard
 * returns through onSuccess or onError here. The success text is never read.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.RemoveCardApi;
import com.ralnebex.redpacketsdk.api.impl.RemoveCardImpl;
import com.ralnebex.redpacketsdk.callback.RemoveBankCardCallback;

public class RemoveBankCardPresenter implements RPValueCallback<String> {

    private RemoveCardApi mRemoveCardModel;
    private RemoveBankCardCallback mCallback;

    public RemoveBankCardPresenter(Context context, RemoveBankCardCallback callback) {
        mCallback = callback;
        // The model is created after mCallback is set, since it receives this and reports back
        // through it.
        mRemoveCardModel = new RemoveCardImpl(context, this);
    }

    public void RemoveBankCard(String cardId) {
        mRemoveCardModel.removeCard(cardId);
    }

    @Override
    public void onSuccess(String result) {
        mCallback.removeBankCard();
    }

    @Override
    public void onError(String code, String message) {
        mCallback.removeBankCardError(code, message);
    }
}
