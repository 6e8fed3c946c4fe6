/*
 * Stand-in for the Alibaba (Baichuan) SDK's TradeProcessCallback
 * (com.alibaba.sdk.android.trade.callback).
 */
package com.alibaba.sdk.android.trade.callback;

import com.alibaba.sdk.android.trade.model.TradeResult;

public interface TradeProcessCallback {

    void onPaySuccess(TradeResult tradeResult);

    void onFailure(int code, String msg);
}
