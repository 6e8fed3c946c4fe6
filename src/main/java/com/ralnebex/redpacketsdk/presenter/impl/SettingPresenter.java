/*
 * Loads settings through the setting model and passes the resulting string array unchanged to
 * SettingCallback.initSetting. The result arrives asynchronously, because this presenter registers
 * itself as the model's callback.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.SettingApi;
import com.ralnebex.redpacketsdk.api.impl.SettingApiImpl;
import com.ralnebex.redpacketsdk.callback.SettingCallback;

public class SettingPresenter implements RPValueCallback<String[]> {

    private SettingCallback mCallback;
    private SettingApi mSettingModel;

    public SettingPresenter(Context context, SettingCallback callback) {
        this.mCallback = callback;
        this.mSettingModel = new SettingApiImpl(context, this);
    }

    public void initSetting() {
        mSettingModel.getSetting();
    }

    @Override
    public void onSuccess(String[] result) {
        mCallback.initSetting(result);
    }

    /**
     * Errors are not passed on, so the callback hears nothing when loading fails.
     */
    @Override
    public void onError(String code, String message) {

    }
}
