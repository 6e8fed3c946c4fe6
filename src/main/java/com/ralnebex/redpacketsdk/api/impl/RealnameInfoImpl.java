/*
 * Fetches real-name information with a request that carries no body, sent to a fixed URL through a
 * new RealnameInfoRequest. Unlike the string-typed callbacks elsewhere, the callback given at
 * construction is typed to BankInfo, so the result is delivered as a BankInfo.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.RealnameInfoApi;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.request.RealnameInfoRequest;

/**
 * 获取实名制信息接口
 */

public class RealnameInfoImpl implements RealnameInfoApi {

    private Context context;
    private RPValueCallback<BankInfo> callback;

    public RealnameInfoImpl(Context context, RPValueCallback<BankInfo> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void getRealnameInfo() {
        RealnameInfoRequest request = new RealnameInfoRequest(context);
        request.setCallback(callback);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/realname/info");
    }
}
