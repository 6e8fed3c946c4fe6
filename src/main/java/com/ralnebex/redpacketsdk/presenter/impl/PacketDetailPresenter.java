/*
 * Loads the detail of one packet and sends it to a single-packet or group-packet view.
 * getMoneyDetail stores the caller's packet and then requests the detail by its id. onSuccess
 * reads the stored chat type, direction and group type to choose the view. Single chats get a head
 * built from the result list. For group chats, the receiving side of avg, randpri or member
 * packets gets a single view; every other group case gets the whole result map.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.MoneyDetailModel;
import com.ralnebex.redpacketsdk.api.impl.MoneyDetailModelImpl;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.PacketDetailCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class PacketDetailPresenter implements RPValueCallback<HashMap<String, Object>> {

    private PacketDetailCallback mPacketDetailCallback;
    private MoneyDetailModel mMoneyDetailModel;
    private RedPacketInfo mRedPacketInfo;
    private Context mContext;

    public PacketDetailPresenter(Context context, PacketDetailCallback packetDetailCallback) {
        mContext = context;
        mPacketDetailCallback = packetDetailCallback;
        mMoneyDetailModel = new MoneyDetailModelImpl(context, this);
        // Placeholder that getMoneyDetail replaces before any result is read.
        mRedPacketInfo = new RedPacketInfo();
    }

    /**
     * The packet must be stored before the request, because onSuccess reads its chat type and
     * direction.
     */
    public void getMoneyDetail(RedPacketInfo redPacketInfo, int specialType, int specialIndex) {
        mRedPacketInfo = redPacketInfo;
        mMoneyDetailModel.getMoneyDetail(redPacketInfo.moneyID, specialType, specialIndex);
    }

    @Override
    public void onError(String code, String message) {
        mPacketDetailCallback.showDetailError(code, message);
    }

    @Override
    public void onSuccess(HashMap<String, Object> bean) {
        int chatType = mRedPacketInfo.chatType;
        String msgDirect = mRedPacketInfo.moneyMsgDirect;
        if (chatType == 1) {
            RedPacketInfo head = (RedPacketInfo) bean.get("head");
            ArrayList<RedPacketInfo> lists = (ArrayList<RedPacketInfo>) bean.get("list");
            // Each entry overwrites the same head fields, so the last entry wins. An empty list
            // leaves the head's own values.
            for (int i = 0; i < lists.size(); i++) {
                RedPacketInfo redPacketInfo = lists.get(i);
                head.toUserId = redPacketInfo.toUserId;
                head.toNickName = redPacketInfo.toNickName;
                head.moneyAmount = redPacketInfo.moneyAmount;
                head.date = redPacketInfo.date;
                head.toAvatarUrl = redPacketInfo.toAvatarUrl;
            }
            head.moneyMsgDirect = msgDirect;
            mPacketDetailCallback.showSinglePacketDetail(head);
        } else {//群聊
            String groupType = mRedPacketInfo.groupMoneyType;

            // moneyMsgDirect must be non-null, because equals is called on it.
            if (mRedPacketInfo.moneyMsgDirect.equals("RECEIVE")) {
                if (groupType.equals("avg")// 平分
                        || groupType.equals("randpri")
                        || groupType.equals("member")) {// 专属红包
                    RedPacketInfo head = (RedPacketInfo) bean.get("head");
                    head.moneyMsgDirect = msgDirect;
                    head.toNickName = mRedPacketInfo.toNickName;
                    head.toAvatarUrl = mRedPacketInfo.toAvatarUrl;
                    mPacketDetailCallback.showSinglePacketDetail(head);
                } else {
                    mPacketDetailCallback.showGroupPacketDetail(bean, msgDirect, mRedPacketInfo.toNickName,
                            mRedPacketInfo.toAvatarUrl);
                }
            } else {
                // A group packet viewed by its sender always gets the group view.
                mPacketDetailCallback.showGroupPacketDetail(bean, msgDirect, mRedPacketInfo.toNickName,
                        mRedPacketInfo.toAvatarUrl);
            }
        }
    }
}
