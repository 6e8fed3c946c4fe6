/*
 * Asks the generate-id endpoint for a new packet id and passes it to the callback as a String.
 * Every call to fetch sends a new request.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.request.DataRequest;

/**
 * 发红包前获取红包id
 */

public class MoneyIdFetcher {

    private Context context;
    private RPValueCallback<String> callback;

    public MoneyIdFetcher(Context context, RPValueCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    public void fetch() {
        DataRequest<String> request = new DataRequest<>(context, String.class);
        request.setCallback(callback);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/generate-id");
    }
}
