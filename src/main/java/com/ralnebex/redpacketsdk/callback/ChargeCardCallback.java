/*
 * Implemented by the recharge view. It shows the error, a dialog carrying the packet and PayInfo,
 * or a tip dialog with its type.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Recharge: which dialog ChargeCardPresenter chose for the amount.
 */
public interface ChargeCardCallback {
    void onChargeCardError(String code, String message);

    void showAddCardDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

    void showErrorTipDialog(int tipType, PayInfo payInfo);

    void showChargeDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);
}
