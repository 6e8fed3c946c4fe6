/*
 * Contract for sending the packet that a RedPacketInfo describes.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * 红包发送接口
 */

public interface SendPacketApi {

    void sendPacket(RedPacketInfo params);
}
