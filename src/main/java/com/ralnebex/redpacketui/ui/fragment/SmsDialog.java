/*
 * Dialog that asks for the texted code. The phone and billRef come in through arguments set by
 * newInstance. OK sends the code with billRef to be checked, resend asks for a new text, and the
 * close button dismisses. A successful check is passed on to the target fragment as
 * onPayPwdConfirmed, while errors from the check or the resend are only shown as toasts.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter.impl.SendSmsPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.VerifySmsPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

/**
 * 设备验证短信: the user types the code texted to the phone; once the server accepts it the
 * listener sends the packet again.
 */
public class SmsDialog extends BaseDialogFragment implements View.OnClickListener, RPValueCallback<String> {

    private String phone;
    /**
     * Taken from the "args_captcha" argument and passed along with every code check.
     */
    private String billRef;
    private EditText codeInput;

    public static SmsDialog newInstance(String phone, String captcha) {
        SmsDialog dialog = new SmsDialog();
        Bundle args = new Bundle();
        args.putString("args_phone", phone);
        args.putString("args_captcha", captcha);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, phone and billRef stay null.
        if (getArguments() != null) {
            phone = getArguments().getString("args_phone");
            billRef = getArguments().getString("args_captcha");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rp_pay_sms_dialog, null, false);
        ((TextView) view.findViewById(R.id.tv_cell_no)).setText(phone);
        codeInput = (EditText) view.findViewById(R.id.et_sms_code);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_resend_code).setOnClickListener(this);
        view.findViewById(R.id.btn_sms_closed).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id. Anything that is neither OK nor resend, which here
        // means btn_sms_closed, just dismisses the dialog.
        if (v.getId() == R.id.btn_ok) {
            String code = codeInput.getText().toString().trim();
            // A blank or whitespace-only code gets a toast and sends no request.
            if (TextUtils.isEmpty(code)) {
                showToast(getString(R.string.input_sms_code));
                return;
            }
            // This dialog is the check's callback, so the result comes back to onSuccess or
            // onError below. The dialog stays open while the check runs.
            new VerifySmsPresenter(context, this).verifySmsCode(code, billRef);
        } else if (v.getId() == R.id.btn_resend_code) {
            // The resend result goes to its own callback and never reaches the target fragment.
            new SendSmsPresenter(context, new RPValueCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    showToast(getString(R.string.msg_captcha_has_sent));
                }

                @Override
                public void onError(String code, String message) {
                    showToast(message);
                }
            }).sendSms();
        } else {
            dismiss();
        }
    }

    /**
     * Requires setTargetFragment to have been called with a fragment that implements
     * SmsDialogListener, or the cast fails. The dialog is not dismissed here.
     */
    @Override
    public void onSuccess(String result) {
        ((SmsDialogListener) getTargetFragment()).onPayPwdConfirmed();
    }

    @Override
    public void onError(String code, String message) {
        showToast(message);
    }

    public interface SmsDialogListener {
        void onPayPwdConfirmed();
    }
}
