/*
 * Receives the list of bound cards to show, or an error code and message.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.BankInfo;

import java.util.ArrayList;

public interface CardListCallback {
    void showBankCardList(ArrayList<BankInfo> cardList);

    void onCardListError(String code, String message);
}
