/*
 * Sends a red packet by flattening a RedPacketInfo into a string map for a fixed endpoint, sent
 * through a new SendPacketRequest. The result goes to the callback given at construction. The
 * common fields are put on every call, and chatType decides the target fields. A chatType of 1
 * names only a recipient, and any other value adds a group ID, count and packet type.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.SendPacketApi;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.request.SendPacketRequest;
import com.ralnebex.redpacketsdk.utils.LogUtil;

import java.util.HashMap;

/**
 * 红包发送接口
 */

public class SendPacketImpl implements SendPacketApi {

    private Context context;
    private RPValueCallback<String> callback;

    public SendPacketImpl(Context context, RPValueCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void sendPacket(RedPacketInfo params) {
        LogUtil.log("SendPacketParams", params.toString());
        SendPacketRequest request = new SendPacketRequest(context);
        request.setCallback(callback);

        HashMap<String, String> data = new HashMap<>();
        data.put("ID", params.moneyID);
        data.put("Amount", params.moneyAmount);
        data.put("Message", params.moneyGreeting);
        data.put("PayPwd", params.payPwd);
        data.put("Nickname", params.fromNickName);
        // A null or empty sender avatar is sent as the literal "none", matching the receive call.
        data.put("Avatar", TextUtils.isEmpty(params.fromAvatarUrl) ? "none" : params.fromAvatarUrl);
        // The packet's tradeNo travels under the key BillRef.
        data.put("BillRef", params.tradeNo);
        // chatType 1: single chat, otherwise group chat
        if (params.chatType == 1) {
            data.put("Recipient", params.toUserId);
        } else {
            data.put("GroupId", params.toGroupId);
            // Concatenating with an empty string turns totalCount into text, since the map holds
            // only strings.
            data.put("Count", params.totalCount + "");
            data.put("Type", params.groupMoneyType);
            // Group packets still carry a Recipient; it is left out when no single target user is
            // set.
            data.put("Recipient", params.toUserId);
        }
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/send", data);

    }
}
