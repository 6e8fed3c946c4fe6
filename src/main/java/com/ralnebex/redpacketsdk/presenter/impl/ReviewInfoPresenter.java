/*
 * Fetches real-name info through the model. On success it passes the returned real name and then
 * the ID number to the callback as two calls. Errors go to onrError unchanged.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.RealnameInfoApi;
import com.ralnebex.redpacketsdk.api.impl.RealnameInfoImpl;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.IDCardInfoCallback;

public class ReviewInfoPresenter implements RPValueCallback<BankInfo> {

    private RealnameInfoApi mReviewInfoModel;
    private IDCardInfoCallback mCallback;

    public ReviewInfoPresenter(Context context, IDCardInfoCallback callback) {
        mCallback = callback;
        mReviewInfoModel = new RealnameInfoImpl(context, this);
    }

    /**
     * The result arrives later through onSuccess or onError on this presenter.
     */
    public void getIDCardInfo() {
        mReviewInfoModel.getRealnameInfo();
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onrError(code, message);
    }

    @Override
    public void onSuccess(BankInfo bankInfo) {
        mCallback.showRealName(bankInfo.realName);
        mCallback.showIDCardNo(bankInfo.IDNo);
    }
}
