/*
 * A DataRequest bound to String, handing the data field over as text.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

/**
 * 领红包请求，返回红包id
 */
public class ReceivePacketRequest extends DataRequest<String> {

    public ReceivePacketRequest(Context context) {
        super(context, String.class);
    }
}
