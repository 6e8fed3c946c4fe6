/*
 * Stand-in for the Alibaba (Baichuan) SDK's TradeService (com.alibaba.sdk.android.trade), the Taobao
 * store. There is no store here: every trade is answered with the callback's onFailure, at once.
 */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;

public class TradeService {

    /** The fourth argument is the SDK's UI settings; the app passes null. */
    public void show(ItemDetailPage page, TaokeParams taokeParams, Activity activity, Object uiSettings,
            TradeProcessCallback callback) {
        callback.onFailure(AlibabaSDK.NO_SERVICE, "no Taobao store here");
    }
}
