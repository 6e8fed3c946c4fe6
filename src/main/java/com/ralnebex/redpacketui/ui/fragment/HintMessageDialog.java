/*
 * Shows a message with an OK button, adding a cancel button and divider only for code 102.
 * Arguments are read in onCreate, so newInstance must be used. A click always dismisses the
 * dialog, and only a 102 dialog with a callback set reports which button was pressed.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

/**
 * 提示信息弹窗. Code 100 only informs (one OK button); code 102 asks, and OK / cancel go to the
 * callback.
 */
public class HintMessageDialog extends BaseDialogFragment implements View.OnClickListener {

    private String message;
    private int code;
    private HintMessageCallback callback;

    public static HintMessageDialog newInstance(String message, int code) {
        HintMessageDialog dialog = new HintMessageDialog();
        Bundle args = new Bundle();
        args.putString("args_message", message);
        args.putInt("args_code", code);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(HintMessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, message stays null and code stays 0, which behaves like an
        // inform-only dialog.
        if (getArguments() != null) {
            message = getArguments().getString("args_message");
            code = getArguments().getInt("args_code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rp_hint_message_dialog, null, false);
        ((TextView) view.findViewById(R.id.dialog_hint_msg)).setText(message);
        view.findViewById(R.id.dialog_hint_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_hint_cancel).setOnClickListener(this);
        // Any code other than 102, not just 100, hides cancel and its divider.
        if (code != 102) {
            view.findViewById(R.id.dialog_hint_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_hint_divider).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back, so the callback runs with the dialog already closing.
        dismiss();
        if (code != 102 || callback == null) {
            return;
        }
        // Any view other than OK, which here is cancel, counts as cancel.
        if (v.getId() == R.id.dialog_hint_ok) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }

    public interface HintMessageCallback {
        void onConfirm();

        void onCancel();
    }
}
