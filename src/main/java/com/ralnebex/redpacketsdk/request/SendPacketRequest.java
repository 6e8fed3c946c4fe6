/*
 * A DataRequest bound to String, handing the data field over as text.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

/**
 * 发红包请求，返回红包id
 */
public class SendPacketRequest extends DataRequest<String> {

    public SendPacketRequest(Context context) {
        super(context, String.class);
    }
}
