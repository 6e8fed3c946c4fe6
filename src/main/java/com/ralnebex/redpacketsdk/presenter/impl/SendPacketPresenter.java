/*
 * Sends a red packet in two asynchronous steps. First it fetches a money ID and stores it on the
 * packet info. Then it hands the packet to the send model, which reports back through this
 * presenter's own onSuccess and onError. Results reach the UI through SendPacketCallback: a
 * non-empty result goes to the chat, code "3003" opens the pay-password error dialog, code "101"
 * starts an SMS request, and other codes become numeric send errors.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.SendPacketApi;
import com.ralnebex.redpacketsdk.api.impl.MoneyIdFetcher;
import com.ralnebex.redpacketsdk.api.impl.SendPacketImpl;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.SendPacketCallback;

public class SendPacketPresenter implements RPValueCallback<String> {
    private Context mContext;
    private int mPageTag;
    SendPacketCallback mCallback;
    SendPacketApi mSendMoneyModel;
    public SendPacketPresenter(Context context, SendPacketCallback callback, int pageTag) {
        this.mContext = context;
        this.mPageTag = pageTag;
        this.mCallback = callback;
        // Registers this presenter as the model's callback, so the results of sendPacket arrive in
        // onSuccess and onError below.
        this.mSendMoneyModel = new SendPacketImpl(mContext, this);
    }

    public void sendMoney(RedPacketInfo redPacketInfo) {
        generateMoneyID(redPacketInfo);
    }

    private void generateMoneyID(final RedPacketInfo info) {
        new MoneyIdFetcher(mContext, new RPValueCallback<String>() {
            @Override
            public void onSuccess(String moneyID) {
                info.moneyID = moneyID;
                // The send starts only after the ID is set, and the fetch error path below does
                // not reach the send model.
                mSendMoneyModel.sendPacket(info);
            }

            @Override
            public void onError(String code, String message) {
                // Any fetch failure, whatever its code, is reported as error 7.
                mCallback.sendPacketError(7, message);
            }
        }).fetch();
    }

    @Override
    public void onSuccess(String String) {
        // A null or empty result is dropped without any callback.
        if (!TextUtils.isEmpty(String)) {
            mCallback.sendPacketToChat(String);
        }
    }

    @Override
    public void onError(String code, String message) {
        // A null or empty code produces no callback at all.
        if(!TextUtils.isEmpty(code)) {
            // For "101" an SMS is sent first. The SMS dialog opens only on a non-empty result (the
            // phone number), and SMS errors show as send error 7.
            if (code.equals("101")) {
                new SendSmsPresenter(mContext, new RPValueCallback<String>() {
                    @Override
                    public void onSuccess(String String) {
                        if(!TextUtils.isEmpty(String)){
                            mCallback.showDeviceSmsDialog(String, "");
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        if(!TextUtils.isEmpty(code)) {
                            mCallback.sendPacketError(7, message);
                        }
                    }
                }).sendSms();
            }  else if(code.equals("3003")) {
                mCallback.showPayPwdErrorDialog(code, message);
            } else {
                int error;
                // For example, "1021" maps to 8, while "1023" and every other code fall to 7.
                switch (code) {
                    case "1021":
                        error = 8;
                        break;
                    case "1023":
                        error = 7;
                        break;
                    default:
                        error = 7;
                        break;
                }
                mCallback.sendPacketError(error, message);
            }
        }
    }
}
