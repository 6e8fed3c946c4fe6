/*
 * Implemented by the detail view. It receives one packet's detail, or the group map with the
 * message direction and the other party's nickname and avatar, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

import java.util.HashMap;

/**
 * Packet detail; the group map holds "head" (RedPacketInfo) and "list" (ArrayList of RedPacketInfo).
 */
public interface PacketDetailCallback {
    void showDetailError(String code, String message);

    void showSinglePacketDetail(RedPacketInfo redPacketInfo);

    void showGroupPacketDetail(HashMap<String, Object> moneyDetail, String msgDirect, String toNickName, String toAvatarUrl);
}
