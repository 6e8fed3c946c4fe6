/*
 * Contract for claiming the packet that a RedPacketInfo describes.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * 领取红包接口
 */

public interface ReceivePacketApi {

    void receivePacket(RedPacketInfo params);
}
