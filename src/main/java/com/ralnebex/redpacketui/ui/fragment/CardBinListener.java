/*
 * Receives the bank-card BIN lookup result for a WithdrawBaseFragment. It writes the expected
 * card-number length, whether the BIN is valid, and the bank name into the owner's cardBinInfo and
 * views.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.text.InputFilter;
import android.view.View;

import com.ralnebex.redpacketsdk.callback.CardBinCallback;

/**
 * 获取银行卡卡bin监听
 */
class CardBinListener implements CardBinCallback {
    final WithdrawBaseFragment owner;

    CardBinListener(WithdrawBaseFragment withdrawBaseFragment) {
        owner = withdrawBaseFragment;
    }

    @Override
    public void onError(String error, String message) {
        owner.bankNameView.setVisibility(View.VISIBLE);
	// 默認最大長度
        owner.cardBinInfo.cardNoLength = 19;
        owner.cardBinInfo.isValidBin = false;
    }

    @Override
    public void setEditTextLength(int length) {
        owner.cardBinInfo.cardNoLength = length;
        // The input limit allows a few characters beyond the digit count: length 16 allows 19
        // characters and length 19 allows 23. A length above 19 is still stored but keeps the
        // current filter.
        if (length <= 16) {
            owner.cardNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length + 3)});
        } else if (length <= 19) {
            owner.cardNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length + 4)});
        }
    }

    @Override
    public void showBankName(String bankName) {
        owner.cardBinInfo.isValidBin = true;

        String etStr = owner.cardNumberInput.getText().toString().replace(" ", "");

        // Spaces are removed before counting, so the name appears only once six digits are typed.
        // The BIN is marked valid even when fewer digits are present.
        if (etStr.length() >= 6) {
            owner.bankNameView.setVisibility(View.VISIBLE);
            owner.bankNameView.setText(bankName);
        }
    }
}
