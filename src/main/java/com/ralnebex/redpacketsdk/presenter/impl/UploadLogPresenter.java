/*
 * Passes a log payload string to the log model and registers itself as the model's callback. Both
 * callback methods are empty, so the upload outcome is reported nowhere.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.LogApi;
import com.ralnebex.redpacketsdk.api.impl.LogImpl;

public class UploadLogPresenter implements RPValueCallback<String> {

    private LogApi mUploadLogModel;

    public UploadLogPresenter(Context context) {
        this.mUploadLogModel = new LogImpl(context, this);
    }

    public void uploadLog(String imageList) {
        mUploadLogModel.log(imageList);
    }

    @Override
    public void onSuccess(String String) {

    }

    @Override
    public void onError(String code, String message) {

    }
}
