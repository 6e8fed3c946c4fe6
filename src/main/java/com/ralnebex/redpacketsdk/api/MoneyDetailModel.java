/*
 * Contract for loading one packet's detail, paged by offset and length.
 */
package com.ralnebex.redpacketsdk.api;

/**
 * 红包详情接口
 */

public interface MoneyDetailModel {

    void getMoneyDetail(String moneyId, int offset, int length);
}
