/*
 * Fetches the wallet and decides how a packet of the stored amount can be paid. getPayInfo stores
 * the packet and requests the wallet. onSuccess then checks the checks in a fixed order: the daily
 * remaining limit, the zero balance, the balance shortfall, and finally the case where the balance
 * covers the amount. Each case sets payType and whether change is available, then picks a callback
 * dialog. Cases with bound cards go through showBindCardDialog. That method marks which cards can
 * cover the amount and fills in the first one that fits. Any exception while deciding is reported
 * as a pay-info error.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.WalletApi;
import com.ralnebex.redpacketsdk.api.impl.WalletImpl;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.PayInfoCallback;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.util.ArrayList;

public class PayInfoPresenter implements RPValueCallback<PayInfo> {

    private WalletApi payInfoModel;
    private PayInfoCallback mCallback;
    private RedPacketInfo mRedPacketInfo;

    public PayInfoPresenter(Context context, PayInfoCallback callback) {
        mCallback = callback;
        payInfoModel = new WalletImpl(context, this);
    }

    /**
     * Does nothing when size is 0. Callers pass -1 as position, so the first card whose single-day
     * limit covers money is chosen.
     */
    private void showBindCardDialog(PayInfo payInfo, double money, ArrayList<PayTypeInfo> payInfoList, int size, int position) {
        if (size > 0) {
            ArrayList<PayTypeInfo> availableList = new ArrayList<>();
            for (int j = 0; j < size; j++) {
                PayTypeInfo bankCard = payInfoList.get(j);
                // Example: a money of 200 against a limit of 100 marks the card unusable.
                if (bankCard.singleDayLimit < money) {
                    bankCard.jdAvailable = false;
                } else {
                    bankCard.jdAvailable = true;
                    if (position == -1) {
                        position = j;
                    }
                }
                availableList.add(bankCard);
            }
            payInfo.bankInfoList = availableList;
            // When change is unavailable and the last pay type was 3, that type is used without
            // choosing a card.
            if (!payInfo.isChangeAvailable && RPPreferenceManager.getInstance().getRecentPayType() == 3) {
                payInfo.payType = 3;
                mCallback.showNoPwdDialog(mRedPacketInfo, payInfo);
            } else {
                if (position == -1) {
                    // No card covers the amount: change pays if it can, else pay tip 0.
                    if (payInfo.isChangeAvailable) {
                        mCallback.showPwdDialog(mRedPacketInfo, payInfo);
                    } else {
                        mCallback.showPayTipDialog(0, payInfo);
                    }
                } else if (position >= 0 && position < size) {
                    payInfo.phoneNo = payInfoList.get(position).phoneNo;
                    payInfo.bankName = payInfoList.get(position).bankName;
                    payInfo.cardSuffix = payInfoList.get(position).cardSuffix;
                    payInfo.bankCardId = payInfoList.get(position).bankCardId;
                    mCallback.showPwdDialog(mRedPacketInfo, payInfo);
                }
            }
        }
    }

    public void getPayInfo(RedPacketInfo redPacketInfo) {
        // Must be stored first, because onSuccess parses its moneyAmount.
        mRedPacketInfo = redPacketInfo;
        payInfoModel.getWallet();
    }

    @Override
    public void onError(String code, String message) {
        mCallback.showPayInfoError(code, message);
    }

    @Override
    public void onSuccess(PayInfo payInfo) {
        try {
            double money = Double.valueOf(mRedPacketInfo.moneyAmount);
            double remain = payInfo.balance;
            boolean isBindCard = payInfo.isBindCard;
            boolean isBindAlipay = payInfo.isAliPaySupported;
            ArrayList<PayTypeInfo> payInfoList = payInfo.bankInfoList;
            int size = payInfoList.size();

            //耗光单日额度
            if (payInfo.singleRemain == 0) {
                // Tip 3 means nothing is left of the single-day allowance. This check comes first,
                // so it wins over every balance case.
                mCallback.showPayTipDialog(3, payInfo);
            } else if (payInfo.singleRemain < money) {
                // Example: 50 left for the day against a packet of 80 gives tip 2.
                mCallback.showPayTipDialog(2, payInfo);
            } else if (remain == 0) {
                // A zero balance cannot pay, so change is turned off. Bound cards come first, then
                // Alipay, then adding a card (mode 0).
                payInfo.isChangeAvailable = false;
                if (!isBindCard) {
                    if (isBindAlipay) {
                        payInfo.payType = 3;
                        mCallback.showNoPwdDialog(mRedPacketInfo, payInfo);
                    } else {
                        mCallback.showAddCardPayDialog(mRedPacketInfo, payInfo, 0);// 跳转添加银行卡页面
                    }
                } else {
                    payInfo.payType = 1;
                    showBindCardDialog(payInfo, money, payInfoList, size, -1);
                }
            } else if (money > remain) {
                // The balance is above zero but short, for example 30 against 50. The routing
                // matches the zero-balance case, except that adding a card uses mode 1.
                payInfo.isChangeAvailable = false;
                if (!isBindCard) {
                    if (isBindAlipay) {
                        payInfo.payType = 3;
                        mCallback.showNoPwdDialog(mRedPacketInfo, payInfo);
                    } else {
                        mCallback.showAddCardPayDialog(mRedPacketInfo, payInfo, 1);// 跳转添加银行卡页面
                    }
                } else {
                    payInfo.payType = 1;
                    showBindCardDialog(payInfo, money, payInfoList, size, -1);
                }
            } else {
                // The balance covers the amount, so change is enabled as pay type 0.
                payInfo.isChangeAvailable = true;
                payInfo.payType = 0;
                if (payInfo.hasPwd) {
                    if (size > 0) {
                        // Cards are still marked and the first fitting one is filled in. If none
                        // fits, the password dialog is used because change is available.
                        showBindCardDialog(payInfo, money, payInfoList, size, -1);
                    } else {
                        mCallback.showPwdDialog(mRedPacketInfo, payInfo);
                    }
                } else {
                    // Here remain, not balance, is checked against the amount. When it falls
                    // short, tip 1 is shown.
                    if (payInfo.remain < money) {
                        mCallback.showPayTipDialog(1, payInfo);
                    } else {
                        mCallback.showNoPwdDialog(mRedPacketInfo, payInfo);
                    }
                }
            }
        } catch (Exception e) {
            // A non-numeric amount or a missing card list lands here and is reported through
            // showPayInfoError.
            e.printStackTrace();
            mCallback.showPayInfoError("exception error :", "exception error :" + e.getMessage());
        }
    }
}
