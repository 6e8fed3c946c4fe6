/*
 * Two-step recharge contract: one call starts a charge of an amount on a card, the other confirms
 * it with PayInfo.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;

/**
 * 钱包充值接口
 */

public interface RechargeApi {

    void requestRecharge(BankInfo params, String amount);

    void verifyRecharge(PayInfo params, String amount);
}
