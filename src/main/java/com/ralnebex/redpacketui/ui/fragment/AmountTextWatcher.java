/*
 * Validates the amount typed into SingleChatPacketFragment's amount field on every edit. It sets
 * the total label, the send button's state and background, the warning colors and the popup
 * message to match the value. beforeTextChanged resets three views to black, onTextChanged
 * classifies the text as empty, unparsable, zero, over the limit or valid, and afterTextChanged
 * trims the text itself. It reads and writes the fragment's package fields directly, so initView
 * creates those views and the popup before it attaches this watcher.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.ralnebex.redpacketui.R;

class AmountTextWatcher implements TextWatcher {

    final SingleChatPacketFragment fragment;
    final TextView amountView;
    final TextView unitView;

    AmountTextWatcher(SingleChatPacketFragment singleChatPacketFragment, TextView tvMoneyAmountLabel, TextView tvAmountUnit) {
        fragment = singleChatPacketFragment;
        amountView = tvMoneyAmountLabel;
        unitView = tvAmountUnit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Each edit starts from black so that a red warning from an earlier value does not stay
        // on; only the zero and over-limit branches below turn the three views red again.
        fragment.amountEdit.setTextColor(fragment.getResources().getColor(R.color.text_black));
        amountView.setTextColor(fragment.getResources()
            .getColor(R.color.text_black));
        unitView.setTextColor(fragment.getResources().getColor(R.color.text_black));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text clears the total and disables sending, but shows no popup.
        if (s.length() == 0) {
            fragment.moneyTotalText.setText("");
            fragment.sendButton.setBackgroundResource(R.drawable.rp_btn_default_shape);
            fragment.sendButton.setClickable(false);
        } else {
            try {
                // Text that Double.valueOf rejects, such as a lone ".", lands in the catch and
                // leaves the total and button as they were.
                double amount = Double.valueOf(s.toString());
                if (amount == 0) {
                    fragment.moneyTotalText.setText("￥0.00");
                    fragment.sendButton.setBackgroundResource(R.drawable.rp_btn_default_shape);
                    fragment.sendButton.setClickable(false);
                    fragment.amountEdit.setTextColor(fragment.getResources().getColor(R.color.money_red_light));
                    amountView.setTextColor(fragment.getResources().getColor(R.color.money_red_light));
                    unitView.setTextColor(fragment.getResources().getColor(R.color.money_red_light));
                    fragment.showPopupMessage(fragment.anchorView, fragment.popupMsgView,
                            fragment.context.getString(R.string.input_money_zero));
                } else if (amount > fragment.limitAmount) {
                    fragment.sendButton.setBackgroundResource(R.drawable.rp_btn_default_shape);
                    fragment.sendButton.setClickable(false);
                    fragment.amountEdit.setTextColor(fragment.getResources().getColor(R.color.money_red_light));
                    amountView.setTextColor(fragment.getResources().getColor(R.color.money_red_light));
                    unitView.setTextColor(fragment.getResources().getColor(R.color.money_red_light));
                    fragment.moneyTotalText.setText(String.format("￥%s", fragment.formatMoney(amount)));
                    String amountLimitError = String.format(fragment.context.getString(R.string.input_money_limited), fragment
                            .formatMoney(fragment.limitAmount));
                    fragment.showPopupMessage(fragment.anchorView, fragment.popupMsgView,
                            amountLimitError);
                } else {
                    // This is the only branch that makes the button clickable, and it also closes
                    // any warning popup.
                    fragment.sendButton.setBackgroundResource(R.drawable.rp_btn_selector);
                    fragment.sendButton.setClickable(true);
                    fragment.moneyTotalText.setText(String.format("￥%s", fragment.formatMoney(amount)));
                    fragment.dismissPopup();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String temp = s.toString();
        // A leading dot clears the field. Otherwise, more than two digits after the dot removes
        // one character: "12.345" has posDot 2 and 6-2-1 = 3 digits, so delete(5, 6) leaves
        // "12.34". The delete notifies this watcher again, so longer tails are trimmed one
        // character per pass.
        int posDot = temp.indexOf(".");
        if (posDot == 0) {
             s.clear();
        } else if (posDot > 0) {
            if (temp.length() - posDot - 1 > 2) {
                s.delete(posDot + 3, posDot + 4);
            }
        }
    }

}
