/*
 * Receives a packet through the receive model and turns the result into callbacks. Success passes
 * on the money id. Error code 3013 becomes an "average" or "random" out-of-packets view, depending
 * on the group type saved in receiveMoney. Every other error code is forwarded as is.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.ReceivePacketApi;
import com.ralnebex.redpacketsdk.api.impl.ReceivePacketImpl;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.ReceivePacketCallback;

public class ReceivePacketPresenter implements RPValueCallback<String> {
    private ReceivePacketApi mReceiveMoneyModel;
    private ReceivePacketCallback mCallback;
    private String mGroupMoneyType;

    public ReceivePacketPresenter(Context context, ReceivePacketCallback callback) {
        mCallback = callback;
        mReceiveMoneyModel = new ReceivePacketImpl(context, this);
    }

    @Override
    public void onError(String code, String message) {
        // Code 3013 is routed by the group type saved in receiveMoney (none for a single-chat
        // packet, shown like an average one); for other group types it reaches no callback.
        if (code.equals("3013")) {
            if (mGroupMoneyType == null || mGroupMoneyType.equals("avg")) {
                mCallback.showAveragePacketOut();
            } else if (mGroupMoneyType.equals("rand")) {
                mCallback.showRandomPacketOut();
            }
        } else {
            mCallback.onReceivePacketError(code, message);
        }
    }

    @Override
    public void onSuccess(String moneyId) {
        // The model's success value is the money id, which is passed straight on.
        mCallback.showReceivePacket(moneyId);
    }


    public void receiveMoney(RedPacketInfo redPacketInfo) {
        mReceiveMoneyModel.receivePacket(redPacketInfo);
        // Kept so that onError can tell which out-of-packets view fits this packet.
        mGroupMoneyType = redPacketInfo.groupMoneyType;
    }

}
