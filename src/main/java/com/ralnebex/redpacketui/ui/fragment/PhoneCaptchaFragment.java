/*
 * Shows which phone the code went to and lets the user ask for it again through SendSmsPresenter.
 * On confirm, it passes the typed code to SetPayPasswordFragment. The bank info comes from the
 * arguments, so newInstance has to be used. The page must sit in RPBankCardActivity, whose title
 * and bind mode it changes before adding the next page.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.impl.SendSmsPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;

/**
 * 验证手机号: the code texted to the bound card's phone is typed in (or texted again) and handed to
 * setting the pay password, which sends it to the server with the new password.
 */
public class PhoneCaptchaFragment extends BaseFragment2 implements View.OnClickListener {

    private BankInfo bankInfo;
    private EditText captchaInput;

    public static PhoneCaptchaFragment newInstance(BankInfo bankInfo) {
        PhoneCaptchaFragment fragment = new PhoneCaptchaFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_bank_info", bankInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_phone_captcha;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // bankInfo is needed both for the phone number shown here and for resending the code.
        bankInfo = getArguments().getParcelable("args_bank_info");
        ((TextView) view.findViewById(R.id.tv_captcha_name)).setText(getString(R.string.captcha_send_phone, bankInfo.phoneNo));
        captchaInput = (EditText) view.findViewById(R.id.ed_input_captcha);
        view.findViewById(R.id.tv_resend_captcha).setOnClickListener(this);
        view.findViewById(R.id.btn_captcha_confirm).setOnClickListener(this);
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_resend_captcha) {
            // A resend answers only with a toast; the page and the typed code stay as they are.
            new SendSmsPresenter(context, new RPValueCallback<String>() {
                @Override
                public void onSuccess(String phone) {
                    showToastMsg(getString(R.string.msg_captcha_has_sent));
                }

                @Override
                public void onError(String code, String message) {
                    showToastMsg(message);
                }
            }).sendSms(bankInfo);
            return;
        }
        // Every other click reaches here, which in this layout is the confirm button; the code is
        // passed trimmed, even if empty.
        hideSoftKeyboard();
        ((RPBankCardActivity) getActivity()).setTitleText(getString(R.string.title_set_pay_pwd));
        ((RPBankCardActivity) getActivity()).setBindMode(1);
        // Hides this page and adds the next one on the back stack, so back returns here with the
        // typed code still in place.
        getFragmentManager().beginTransaction()
                .hide(this)
                .add(R.id.bc_fragment_container, SetPayPasswordFragment.newInstance(captchaInput.getText().toString().trim()), "set_pay_password")
                .addToBackStack(null)
                .commit();
    }
}
