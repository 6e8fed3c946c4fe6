/*
 * Claims a red packet by sending its ID and the receiver's nickname and avatar as a string map to
 * a fixed URL. The map goes through a new ReceivePacketRequest that reports to the constructor's
 * callback.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.ReceivePacketApi;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.request.ReceivePacketRequest;

import java.util.HashMap;

/**
 * 领取红包接口
 */

public class ReceivePacketImpl implements ReceivePacketApi {

    private Context context;
    private RPValueCallback<String> callback;

    public ReceivePacketImpl(Context context, RPValueCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void receivePacket(RedPacketInfo params) {
        ReceivePacketRequest request = new ReceivePacketRequest(context);
        request.setCallback(callback);

        HashMap<String, String> data = new HashMap<>();
        data.put("ID", params.moneyID);
        data.put("Nickname", params.toNickName);
        // TextUtils.isEmpty covers both null and "", so the Avatar field is never empty; for
        // example, a toAvatarUrl of "" or null is sent as "none".
        data.put("Avatar", TextUtils.isEmpty(params.toAvatarUrl) ? "none" : params.toAvatarUrl);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/receive", data);
    }
}
