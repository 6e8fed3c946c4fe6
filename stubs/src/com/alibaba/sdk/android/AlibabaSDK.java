/*
 * Stand-in for the Alibaba (Baichuan) SDK's entry point AlibabaSDK (com.alibaba.sdk.android). There
 * is no Alibaba service here: asyncInit answers onFailure on the main thread, and getService hands
 * out the stand-in TradeService, which refuses every trade.
 */
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.trade.TradeService;

public class AlibabaSDK {

    public static final int NO_SERVICE = 10000;

    private static final TradeService TRADE_SERVICE = new TradeService();

    public static void asyncInit(Context context, final InitResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(NO_SERVICE, "no Alibaba service here");
            }
        });
    }

    public static <T> T getService(Class<T> type) {
        return type == TradeService.class ? type.cast(TRADE_SERVICE) : null;
    }
}
