/*
 * A DataRequest bound to String, handing the data field over as plain text.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

/**
 * 设备验证请求
 */
public class DeviceVerifyRequest extends DataRequest<String> {

    public DeviceVerifyRequest(Context context) {
        super(context, String.class);
    }
}
