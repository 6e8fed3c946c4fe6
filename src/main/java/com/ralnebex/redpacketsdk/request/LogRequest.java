/*
 * A DataRequest bound to String, so data arrives as text.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

/**
 * 上传日志请求
 */
public class LogRequest extends DataRequest<String> {

    public LogRequest(Context context) {
        super(context, String.class);
    }
}
