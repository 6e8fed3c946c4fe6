/*
 * Contract for removing the bound card with the given id.
 */
package com.ralnebex.redpacketsdk.api;

/**
 * 移除银行卡接口
 */

public interface RemoveCardApi {

    void removeCard(String cardId);
}
