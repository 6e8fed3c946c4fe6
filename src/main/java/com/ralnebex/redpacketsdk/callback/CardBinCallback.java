/*
 * Receives CardBinPresenter's results: the input length limit, the bank name, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

/**
 * Card BIN lookup while a card number is typed.
 */
public interface CardBinCallback {
    void onError(String code, String message);

    void setEditTextLength(int length);

    void showBankName(String bankName);
}
