/*
 * One-method interface: whoever implements it receives a RedPacketInfo through onRechargeSuccess
 * after a recharge succeeds.
 */
package com.ralnebex.redpacketui.callback;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Told by the pay dialog when a recharge went through.
 */
public interface PayResultCallback {
    void onRechargeSuccess(RedPacketInfo redPacketInfo);
}
