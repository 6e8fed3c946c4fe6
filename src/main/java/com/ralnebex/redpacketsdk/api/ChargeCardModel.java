/*
 * Contract for fetching the cards that can be used for a recharge.
 */
package com.ralnebex.redpacketsdk.api;

/**
 * 获取充值可用银行卡接口
 */

public interface ChargeCardModel {

    void getChargeCard();
}
