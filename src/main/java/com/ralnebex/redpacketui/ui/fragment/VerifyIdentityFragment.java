/*
 * Shows the certification state passed to newInstance right away, then loads the real name and ID
 * number through ReviewInfoPresenter with this fragment as the callback. The loading shown in
 * initView is cleared either by an error or when the real name arrives.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.callback.IDCardInfoCallback;
import com.ralnebex.redpacketsdk.presenter.impl.ReviewInfoPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;

/**
 * 身份验证: the state of the real-name check (certState 1 verified) with its message, and the
 * real name and ID number on record.
 */
public class VerifyIdentityFragment extends BaseFragment2 implements IDCardInfoCallback {

    /**
     * Read and cleared by the change page, which then reloads its state. This page hands in no
     * review, so nothing sets it.
     */
    public static boolean isVerifying = false;

    public static VerifyIdentityFragment newInstance(int certState, String message) {
        VerifyIdentityFragment fragment = new VerifyIdentityFragment();
        Bundle args = new Bundle();
        args.putInt("args_cert_state", certState);
        args.putString("args_verify_message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_verify_dentity;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        int certState = getArguments().getInt("args_cert_state");
        ((TextView) view.findViewById(R.id.tv_vi_upload_state)).setText(getArguments().getString("args_verify_message"));
        // Exactly one of the two layouts is visible: certState 1 shows the verified one, and any
        // other value shows the unverified one.
        view.findViewById(R.id.layout_pass_verify).setVisibility(certState == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.layout_no_verify).setVisibility(certState == 1 ? View.GONE : View.VISIBLE);
        showLoading();
        new ReviewInfoPresenter(context, this).getIDCardInfo();
    }

    @Override
    protected View getTargetLayout() {
        // Read from getView(), so it is only available once the view exists.
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public void onrError(String code, String message) {
        hideLoading();
        showToastMsg(message);
    }

    /**
     * Loading ends here rather than in showIDCardNo. The name is written into both layouts, so
     * whichever one certState made visible shows it.
     */
    @Override
    public void showRealName(String realName) {
        hideLoading();
        ((TextView) getView().findViewById(R.id.tv_vi_real_name)).setText(realName);
        ((TextView) getView().findViewById(R.id.tv_real_name)).setText(realName);
    }

    /**
     * Like the name, the ID number fills the fields in both layouts.
     */
    @Override
    public void showIDCardNo(String idCardNo) {
        ((TextView) getView().findViewById(R.id.tv_vi_id_card)).setText(idCardNo);
        ((TextView) getView().findViewById(R.id.tv_id_card_number)).setText(idCardNo);
    }
}
