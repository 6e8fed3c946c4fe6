/*
 * Registers itself on the field as both text watcher and focus listener, replacing any focus
 * listener set earlier. It reformats each edit and turns it into calls of the abstract hooks that
 * subclasses supply.
 */
package com.ralnebex.redpacketui.callback;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Card number field: groups the digits by four ("6222 0212 3456"), asks for the card BIN once six
 * digits are in, and reports clearing, focus changes and every input.
 */
public abstract class BankCardTextWatcher implements TextWatcher, View.OnFocusChangeListener {

    protected final EditText editText;
    /**
     * Holds the first six digits last queried; a BIN lookup runs only when they change.
     */
    private String lastBin = "";

    public BankCardTextWatcher(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
    }

    public abstract void onCleared();

    public abstract void onQueryCardBin(String cardNo);

    public abstract void onFocusChanged(boolean hasFocus);

    public abstract void onTextInput();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only spaces are stripped, so the grouping is rebuilt from scratch on every edit.
        String digits = s.toString().replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Example: 62220212345 becomes 6222 0212 345.
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        if (!grouped.toString().equals(s.toString())) {
            // Runs this method again with the grouped text.
            editText.setText(grouped);
            // The cursor goes to the end even when the edit was in the middle.
            editText.setSelection(editText.getText().length());
            // Returning keeps the hooks from firing twice; the nested pass sees matching text and
            // runs them.
            return;
        }
        if (digits.length() == 0) {
            // Reset so that typing the same six digits again after clearing triggers another BIN
            // query.
            lastBin = "";
            onCleared();
        } else if (digits.length() >= 6 && !digits.substring(0, 6).equals(lastBin)) {
            lastBin = digits.substring(0, 6);
            // The whole number is passed, not only its first six digits.
            onQueryCardBin(digits);
        }
        onTextInput();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        onFocusChanged(hasFocus);
    }
}
