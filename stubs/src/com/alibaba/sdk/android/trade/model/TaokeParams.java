/*
 * Stand-in for the Alibaba (Baichuan) SDK's TaokeParams (com.alibaba.sdk.android.trade.model): the
 * affiliate id of a trade.
 */
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {

    public String pid;
}
