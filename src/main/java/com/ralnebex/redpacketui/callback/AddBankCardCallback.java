/*
 * Both methods carry the packet and pay details, so the page that opened payment can reopen the
 * choice or resume with them.
 */
package com.ralnebex.redpacketui.callback;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * For the page a pay dialog was opened from: open the pay-type choice, and go on paying once a
 * card was added.
 */
public interface AddBankCardCallback {
    void showChoosePayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

    void onCardAdded(RedPacketInfo redPacketInfo, PayInfo payInfo);
}
