/*
 * Stand-in for the Alibaba (Baichuan) SDK's TradeResult (com.alibaba.sdk.android.trade.model): the
 * outcome of a paid trade. The stand-in store never makes one.
 */
package com.alibaba.sdk.android.trade.model;

public class TradeResult {
}
