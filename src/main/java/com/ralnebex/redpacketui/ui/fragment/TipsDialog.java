/*
 * Builds a one- or two-button notice from a type and a text carried in arguments. Only type 5 gets
 * two buttons and any action beyond closing: retry calls back to the target fragment, and forget
 * password opens the bank card screen.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

/**
 * 支付提示. Type 0 no card covers the amount, 1 change over its no-password limit, 2 the day's quota
 * is below the amount, 3 the day's quota is used up (texts from the pay info); 5 wrong pay
 * password (retry or forget password); 7 and 8 send errors (the message).
 */
public class TipsDialog extends BaseDialogFragment implements View.OnClickListener {

    private int type;
    private String message;

    /**
     * The type and message are stored as arguments, so onCreate can read them back when the dialog
     * is recreated.
     */
    public static TipsDialog newInstance(int type, String message) {
        TipsDialog dialog = new TipsDialog();
        Bundle args = new Bundle();
        args.putInt("args_type", type);
        args.putString("args_message", message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Picks the text by type: 0 uses jdMessage, 1 uses message, and every other type, for example
     * 2 or 3, uses singleMessage.
     */
    public static TipsDialog newInstance(int type, PayInfo payInfo) {
        String message;
        if (type == 0) {
            message = payInfo.jdMessage;
        } else if (type == 1) {
            message = payInfo.message;
        } else {
            message = payInfo.singleMessage;
        }
        return newInstance(type, message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("args_type");
            message = getArguments().getString("args_message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rp_pay_tips_dialog, null, false);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(message);
        Button okButton = (Button) view.findViewById(R.id.btn_ok);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // For every type except 5, the cancel button and its divider line_one are hidden, leaving
        // a single acknowledge button.
        if (type == 5) {
            okButton.setText(R.string.btn_retry);
            cancelButton.setText(R.string.str_forget_pay_pwd);
        } else {
            okButton.setText(R.string.btn_know);
            cancelButton.setVisibility(View.GONE);
            view.findViewById(R.id.line_one).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the type check, so every click closes it. For types other
        // than 5, closing is all that happens.
        dismiss();
        if (type != 5) {
            return;
        }
        // The OK button needs a target fragment that implements TipsDialogListener. Any other
        // click reaching here is the cancel button, which is labelled as forget password.
        if (v.getId() == R.id.btn_ok) {
            ((TipsDialogListener) getTargetFragment()).retryPwdDialog();
        } else {
            Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
            intent.putExtra("bind_from_tag", 4);
            startActivity(intent);
        }
    }

    public interface TipsDialogListener {
        void retryPwdDialog();
    }
}
