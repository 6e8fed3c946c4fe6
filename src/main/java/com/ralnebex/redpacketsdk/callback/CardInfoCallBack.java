/*
 * Receives CardInfoPresenter's decision: bind first, withdraw to the given card, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.WithdrawInfo;

/**
 * Card info before a withdrawal: type 0 no pay password yet, 1 no bound card.
 */
public interface CardInfoCallBack {
    void toBindBankCard(int type);

    void toWithdrawMoney(WithdrawInfo withdrawInfo);

    void onInfoError(String code, String message);
}
