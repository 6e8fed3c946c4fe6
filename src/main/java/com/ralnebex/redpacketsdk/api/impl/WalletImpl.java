/*
 * Fetches wallet information with a request that carries no body, sent to a fixed URL through a
 * new WalletRequest. The callback given at construction is typed to PayInfo, so results are
 * delivered as PayInfo rather than as a string.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.WalletApi;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.request.WalletRequest;

/**
 * 钱包信息接口
 */

public class WalletImpl implements WalletApi {

    private Context context;
    private RPValueCallback<PayInfo> callback;

    public WalletImpl(Context context, RPValueCallback<PayInfo> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void getWallet() {
        WalletRequest request = new WalletRequest(context);
        request.setCallback(callback);

        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/wallet");
    }
}
