/*
 * Screen where the user sets a payment password on a grid input, with an SMS code passed in as the
 * argument. initView stores that code in a new BankInfo, finds the views, focuses the grid, opens
 * the soft keyboard and hands input changes to a SetPwdChangedListener. PayPwdCallback results
 * arrive in toChangActivity on success or onError on failure. back() returns the screen to its
 * first-entry state.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.PayPwdCallback;
import com.ralnebex.redpacketsdk.presenter.impl.SettingPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.gridpasswordview.GridPasswordView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;

/**
 * 设置支付密码Fragment
 */
public class SetPayPasswordFragment extends BaseFragment2 implements PayPwdCallback {

    TextView hintText;
    TextView errorText;
    GridPasswordView passwordView;
    /**
     * Digits kept between entries; back() empties it.
     */
    String passwordInput = "";
    /**
     * True while the first entry is expected; back() sets it again.
     */
    boolean isFirstInput = true;
    /**
     * Created only when arguments exist, so without them it stays null.
     */
    BankInfo bankInfo;

    public static SetPayPasswordFragment newInstance(String code) {
        SetPayPasswordFragment fragment = new SetPayPasswordFragment();
        Bundle args = new Bundle();
        args.putString("args_phone_captcha", code);
        fragment.setArguments(args);
        return fragment;
    }

    protected int getLayoutId() {
        return R.layout.rp_fragment_set_pay_password;
    }

    protected void initView(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            bankInfo = new BankInfo();
            bankInfo.smsCode = getArguments().getString("args_phone_captcha");
        }
        hintText = (TextView) view.findViewById(R.id.tv_pay_password_hint);
        errorText = (TextView) view.findViewById(R.id.tv_set_pay_error_hint);
        passwordView = (GridPasswordView) view.findViewById(R.id.gpv_pay_inputView);
        // 自动弹出键盘
        passwordView.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Toggling the soft keyboard opens it when it is hidden; focus is requested first so the
        // typing goes to the grid.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        passwordView.setOnPasswordChangedListener(new SetPwdChangedListener(this));
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public void toChangActivity() {
        hideLoadingDialog();
        showToastMsg(context.getString(R.string.str_set_psd_success));
        // Goes back through the fragment back stack with onBackPressed, then reloads settings
        // through SettingPresenter before finishing the activity.
        for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
            getActivity().onBackPressed();
        }
        SettingPresenter settingPresenter = new SettingPresenter(context, new SettingInitCallback(this));
        settingPresenter.initSetting();
        getActivity().finish();
    }

    @Override
    public void onError(String errorCode, String msg) {
        hideLoadingDialog();
        showErrorMsg(msg);
    }

    /**
     * Restores the first-entry state: the first hint, bind mode 1 on the host (which must be
     * RPBankCardActivity), a hidden error line, and an empty grid and passwordInput.
     */
    public void back() {
        hintText.setText(getString(R.string.tv_password_hint_one));
        ((RPBankCardActivity) getActivity()).setBindMode(1);
        isFirstInput = true;
        if (errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
        passwordView.clearPassword();
        passwordInput = "";
    }

}
