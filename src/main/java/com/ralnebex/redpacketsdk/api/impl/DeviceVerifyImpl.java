/*
 * Sends a device-change verification. It puts the captcha and bill reference into a map and passes
 * the map, with a fixed URL, to a new DeviceVerifyRequest. That request reports to the callback
 * given at construction. Neither argument is checked here, so null values go into the HashMap as
 * they are.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.DeviceVerifyApi;
import com.ralnebex.redpacketsdk.request.DeviceVerifyRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备验证接口
 */

public class DeviceVerifyImpl implements DeviceVerifyApi {

    private Context context;
    private RPValueCallback<String> callback;

    public DeviceVerifyImpl(Context context, RPValueCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void verifyDevice(String captcha, String billRef) {
        DeviceVerifyRequest request = new DeviceVerifyRequest(context);
        request.setCallback(callback);

        Map<String, String> params = new HashMap<>();
        params.put("Captcha", captcha);
        params.put("BillRef", billRef);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/change-device-verify", params);
    }
}
