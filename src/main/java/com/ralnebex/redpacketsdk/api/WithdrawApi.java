/*
 * Declares one call that withdraws an amount to a card using a pay password.
 */
package com.ralnebex.redpacketsdk.api;

/**
 * 账户余额提现接口
 */

public interface WithdrawApi {

    void withdraw(String cardId, String payPwd, String amount);
}
