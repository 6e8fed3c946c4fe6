/*
 * Stand-in for the Alibaba (Baichuan) SDK's ItemDetailPage (com.alibaba.sdk.android.trade.page): a
 * Taobao item page to show.
 */
package com.alibaba.sdk.android.trade.page;

import java.util.Map;

public class ItemDetailPage {

    public ItemDetailPage(String itemId, Map<String, String> exParams) {
    }
}
