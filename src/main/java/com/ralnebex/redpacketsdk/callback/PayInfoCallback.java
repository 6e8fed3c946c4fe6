/*
 * Implemented by the pay view. Each dialog receives the PayInfo, and the packet where one applies.
 * The add-card dialog also takes a tip type.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Pay dialogs PayInfoPresenter chooses from the wallet.
 */
public interface PayInfoCallback {
    void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

    void showPayTipDialog(int tipType, PayInfo payInfo);

    void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

    void showPayInfoError(String code, String message);

    void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int tipType);
}
