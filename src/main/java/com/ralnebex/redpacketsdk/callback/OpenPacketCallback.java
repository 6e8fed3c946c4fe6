/*
 * Implemented by the view. It receives an error, the packet's detail, or the open dialog together
 * with the user id it needs.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Opening a packet ends in its detail or in the open dialog.
 */
public interface OpenPacketCallback {
    void onError(String code, String message);

    void showPacketDetail(RedPacketInfo redPacketInfo);

    void openPacketDialog(RedPacketInfo redPacketInfo, String userId);
}
