/*
 * One-method interface: whoever implements it receives the paid packet's RedPacketInfo through
 * sendMoney2.
 */
package com.ralnebex.redpacketui.callback;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Told by the pay dialogs when the packet is paid for and can be sent.
 */
public interface PayDialogCallback {
    void sendMoney2(RedPacketInfo redPacketInfo);
}
