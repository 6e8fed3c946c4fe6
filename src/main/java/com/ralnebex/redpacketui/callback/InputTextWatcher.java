/*
 * Adds itself to the field on construction, so creating it is enough to start listening.
 * Subclasses implement onInputChanged, which runs after every change, including changes made
 * through setText.
 */
package com.ralnebex.redpacketui.callback;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Calls onInputChanged after each change of the field's text.
 */
public abstract class InputTextWatcher implements TextWatcher {

    public InputTextWatcher(EditText editText) {
        editText.addTextChangedListener(this);
    }

    public abstract void onInputChanged();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // No text is passed, so the hook reads the field itself if it needs the value.
        onInputChanged();
    }
}
