/*
 * Wraps one EditText from the inflated layout as the whole password entry. The constructor
 * inflates the layout into this view, caps input at six characters and watches the text. After
 * every edit, the listener gets the whole current text. When the text reaches exactly six
 * characters, the listener also gets onInputFinish. clearPassword and focus requests go straight
 * to the inner field.
 */
package com.ralnebex.redpacketui.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralnebex.redpacketui.R;

/**
 * Pay password input (layout rp_gridpasswordview): one field for six digits, shown hidden.
 * The listener hears every change and, once all digits are in, the finished password.
 */
public class GridPasswordView extends LinearLayout {

    private static final int PASSWORD_LENGTH = 6;
    private final EditText inputView;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rp_gridpasswordview, this, true);
        inputView = (EditText) findViewById(R.id.inputView);
        // The LengthFilter drops input past six characters, so the text never grows beyond
        // PASSWORD_LENGTH and the equality test in afterTextChanged is the only finish case.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, edits still happen but nobody is told; a listener set
                // later does not hear about text typed before it.
                if (listener == null) {
                    return;
                }
                String password = s.toString();
                listener.onTextChanged(password);
                // Finish fires on every edit that leaves six characters. For example, deleting the
                // last digit of a full password gives 5 characters (onTextChanged only), and
                // typing a new digit gives 6 and calls onInputFinish again.
                if (password.length() == PASSWORD_LENGTH) {
                    listener.onInputFinish(password);
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void clearPassword() {
        // Setting empty text runs the watcher, so the listener hears onTextChanged("") but not
        // onInputFinish.
        inputView.setText("");
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus goes to the inner EditText, so callers that focus this layout land in the input
        // field.
        return inputView.requestFocus(direction, previouslyFocusedRect);
    }

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }
}
