/*
 * Fetches the server settings, saves the limit, greetings, hash flag, open URL and background URL
 * to preferences, and passes only the phone list on. The callback is optional: RedPacket passes
 * null right after a token arrives, which is why both uses of it are guarded.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.SettingApi;
import com.ralnebex.redpacketsdk.request.DataRequest;
import com.ralnebex.redpacketsdk.utils.JsonSerializer;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

/**
 * 获取设置接口：保存限额、祝福语、密码摘要方式和红包背景，回调客服电话列表
 */

public class SettingApiImpl implements SettingApi {

    private Context context;
    private RPValueCallback<String[]> callback;

    public SettingApiImpl(Context context, RPValueCallback<String[]> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void getSetting() {
        DataRequest<Setting> request = new DataRequest<>(context, Setting.class);
        // An inner callback is needed because the response type Setting differs from the String[]
        // the caller receives.
        request.setCallback(new RPValueCallback<Setting>() {
            @Override
            public void onSuccess(Setting setting) {
                RPPreferenceManager preferences = RPPreferenceManager.getInstance();
                preferences.setLimit(setting.limit);
                // Greetings are stored as serialized text, and only when present, so a response
                // without them keeps the earlier stored list.
                if (setting.greetings != null) {
                    preferences.setGreetings(JsonSerializer.getInstance().serialize(setting.greetings));
                }
                preferences.setSHA256(setting.sha256);
                preferences.setOpenUrl(setting.openUrl);
                preferences.setBgUrl(setting.bgUrl);
                // Preferences are written before the callback fires, so the caller can read them
                // in onSuccess.
                if (callback != null) {
                    callback.onSuccess(setting.phones);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/settings");
    }

    /**
     * Only used inside this class; the caller never sees it.
     */
    private static class Setting {
        String limit;
        String[] greetings;
        boolean sha256;
        String openUrl;
        String bgUrl;
        String[] phones;
    }
}
