/*
 * Uploads a log message by passing the raw string, not a map, with a fixed URL to a new
 * LogRequest. The outcome goes to the callback supplied at construction, which is shared by all
 * calls on this instance.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.LogApi;
import com.ralnebex.redpacketsdk.request.LogRequest;

/**
 * 将日志上传服务器接口
 */

public class LogImpl implements LogApi {

    private Context context;
    private RPValueCallback<String> callback;

    public LogImpl(Context context, RPValueCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void log(String msg) {
        LogRequest request = new LogRequest(context);
        request.setCallback(callback);
        request.sendRequest("https://rpv2.redpacket.example/log", msg);
    }
}
