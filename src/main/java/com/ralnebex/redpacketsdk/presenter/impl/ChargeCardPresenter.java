/*
 * Looks up the user's bound cards and picks one to pay a charge of a given amount. getChargeCard
 * stores the amount and starts the request. The model then reports back through this object's
 * onSuccess or onError. If no cards come back, the add-card dialog is shown. Otherwise every card
 * is marked usable when its single-day limit covers the amount, and the first usable card fills
 * the pay info for the charge dialog. If no card is usable, error tip 0 is shown instead.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.ChargeCardModel;
import com.ralnebex.redpacketsdk.api.impl.ChargeCardModelImpl;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.ChargeCardCallback;

import java.util.ArrayList;

public class ChargeCardPresenter implements RPValueCallback<ArrayList<PayTypeInfo>> {

    private ChargeCardModel mChargeModel;
    private ChargeCardCallback mCallback;
    private String mChargeAmount;

    public ChargeCardPresenter(Context context, ChargeCardCallback mCallback) {
        mChargeModel = new ChargeCardModelImpl(context, this);
        this.mCallback = mCallback;
    }

    /**
     * The amount must be stored before the request starts, because onSuccess parses it when the
     * cards arrive.
     */
    public void getChargeCard(String chargeAmount) {
        mChargeAmount = chargeAmount;
        mChargeModel.getChargeCard();
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onChargeCardError(code, message);
    }

    @Override
    public void onSuccess(ArrayList<PayTypeInfo> payInfoList) {
        double money = Double.valueOf(mChargeAmount);
        PayInfo payInfo = new PayInfo();
        RedPacketInfo redPacketInfo = new RedPacketInfo();
        redPacketInfo.moneyAmount = mChargeAmount;
        ArrayList<PayTypeInfo> availableList = new ArrayList<>();
        // Stays -1 until a card whose limit covers the amount is found.
        int position = -1;
        if (payInfoList.size() <= 0) {
            mCallback.showAddCardDialog(redPacketInfo, payInfo);
        } else {
            payInfo.payType = 1;
            for (int i = 0; i < payInfoList.size(); i++) {
                PayTypeInfo bankCard = payInfoList.get(i);
                // Example: a limit of 500 against a charge of 800 marks the card unusable, while a
                // limit of 1000 marks it usable.
                if (bankCard.singleDayLimit < money) {
                    bankCard.jdAvailable = false;
                } else {
                    bankCard.jdAvailable = true;
                    if (position == -1) {
                        position = i;
                    }
                }
                // Unusable cards are kept too, so the list indices line up with payInfoList and
                // the card at position is the one chosen.
                availableList.add(bankCard);
            }
            payInfo.bankInfoList = availableList;
            payInfo.isBindCard = true;
            payInfo.isAliPaySupported = false;
            payInfo.isChangeSupported = false;
            // No card covers the amount, so no card details are filled in.
            if (position == -1) {
                mCallback.showErrorTipDialog(0, payInfo);
            } else if (position >= 0 && position < payInfoList.size()) {
                payInfo.phoneNo = availableList.get(position).phoneNo;
                payInfo.bankName = availableList.get(position).bankName;
                payInfo.cardSuffix = availableList.get(position).cardSuffix;
                payInfo.bankCardId = availableList.get(position).bankCardId;
                mCallback.showChargeDialog(redPacketInfo, payInfo);
            }
        }
    }
}
