/*
 * Fetches a packet's detail through the money-detail model when openMoney is called. On success it
 * decides whether to show the detail or offer the open dialog. Fields held from the caller's
 * packet, such as the id, names, avatars, chat type and direction, are copied onto the returned
 * head. That way each callback receives one combined object.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.MoneyDetailModel;
import com.ralnebex.redpacketsdk.api.impl.MoneyDetailModelImpl;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.OpenPacketCallback;

import java.util.HashMap;

public class OpenPacketPresenter implements RPValueCallback<HashMap<String, Object>> {

    private OpenPacketCallback mCallback;
    private MoneyDetailModel mMoneyDetailModel;
    private RedPacketInfo mRedPacketInfo;

    public OpenPacketPresenter(Context context, RedPacketInfo redPacketInfo, OpenPacketCallback callback) {
        mCallback = callback;
        mRedPacketInfo = redPacketInfo;
        mMoneyDetailModel = new MoneyDetailModelImpl(context, this);
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onError(code, message);
    }

    @Override
    public void onSuccess(HashMap<String, Object> bean) {
        String msgDirect = mRedPacketInfo.moneyMsgDirect;
        int chatType = mRedPacketInfo.chatType;
        String nickName = mRedPacketInfo.toNickName;
        String avatar = mRedPacketInfo.toAvatarUrl;
        String moneyId = mRedPacketInfo.moneyID;
        String userId = mRedPacketInfo.toUserId;
        String avatarUrl = mRedPacketInfo.specialAvatarUrl;
        String nickname = mRedPacketInfo.specialNickname;

        // The result map must hold a RedPacketInfo under "head".
        RedPacketInfo head = (RedPacketInfo) bean.get("head");
        String myAmount = head.myAmount;
        String groupType = head.groupMoneyType;

        head.moneyID = moneyId;
        head.toNickName = nickName;
        head.toAvatarUrl = avatar;
        head.chatType = chatType;
        head.moneyMsgDirect = msgDirect;
        head.specialAvatarUrl = avatarUrl;
        head.specialNickname = nickname;
        // msgDirect must be non-null here, because equals is called on it.
        if (msgDirect.equals("SEND")) {
            if (chatType == 1) {//单聊
                mCallback.showPacketDetail(head);
            } else {//群聊
                if (groupType.equals("avg")) {//平分红包
                    mCallback.showPacketDetail(head);
                } else {
                    // For a random packet, an empty myAmount leads to the open dialog and a filled
                    // one leads to the detail. Group types other than avg, rand or member reach no
                    // callback.
                    if (TextUtils.isEmpty(myAmount) && groupType.equals("rand")) {
                        mCallback.openPacketDialog(head, userId);
                    } else if (!TextUtils.isEmpty(myAmount) && groupType.equals("rand")) {
                        mCallback.showPacketDetail(head);
                    } else if (groupType.equals("member")) {
                        mCallback.showPacketDetail(head);
                    }
                }
            }
        } else {
            // On the receiving side, having an amount already means the packet was taken, so the
            // detail is shown. Otherwise the packet can still be opened.
            if (!TextUtils.isEmpty(myAmount)) {
                mCallback.showPacketDetail(head);
            } else {
                mCallback.openPacketDialog(head, userId);
            }
        }
    }

    public void openMoney(String moneyId, int type, int index) {
        mMoneyDetailModel.getMoneyDetail(moneyId, type, index);
    }
}
