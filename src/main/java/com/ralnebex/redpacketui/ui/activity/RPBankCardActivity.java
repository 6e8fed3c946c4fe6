/*
 * Hosts the bind-bank-card and set-pay-password flow in one fragment container, started with a
 * WithdrawBaseFragment built from the intent's fromType and charge amount. The integer fromType,
 * read from "bind_from_tag", picks both the title and the hint shown when the user gives up.
 * Fragments can change bindMode through setBindMode, and onBackPressed depends on it. In mode 0,
 * back pops the back stack or asks the user to confirm leaving. In mode 2, back is passed to the
 * fragment tagged "set_pay_password", and any other mode ignores back.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.base.BaseActivity;
import com.ralnebex.redpacketui.netstatus.NetworkChecker;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.ui.fragment.HintMessageDialog;
import com.ralnebex.redpacketui.ui.fragment.SetPayPasswordFragment;
import com.ralnebex.redpacketui.ui.fragment.WithdrawBaseFragment;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * 绑定银行卡和设置支付密码activity
 */
public class RPBankCardActivity extends RPBaseActivity implements HintMessageDialog.HintMessageCallback {

    /**
     * Back-press mode: 0 pops the back stack or shows the give-up dialog, 2 passes back to the
     * pay-password fragment, and any other value (such as 1) makes back do nothing.
     */
    private int bindMode = 0;
    /**
     * Flow selector. Values 1 to 5 pick the title and give-up hint, and it is also passed to
     * WithdrawBaseFragment.
     */
    private int fromType = 1;
    private RPTitleBar titleBar;
    private String chargeAmount;

    /**
     * 动态设置绑卡模式, 模式为1时隐藏左侧返回布局
     */
    public void setBindMode(int bindMode) {
        // titleBar is assigned in initData, so calling this earlier would throw a
        // NullPointerException.
        this.bindMode = bindMode;
        if (bindMode == 1) {
            titleBar.setLeftLayoutVisibility(View.GONE);
        } else {
            titleBar.setLeftLayoutVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void parseExtras(Bundle savedInstanceState) {
        // Falls back to 1, the add-bank-card title and hint, when the launching intent has no
        // "bind_from_tag".
        fromType = getIntent().getIntExtra("bind_from_tag", 1);
        chargeAmount = getIntent().getStringExtra("extra_charge_amount");
    }

    @Override
    protected void onNetStateChanged(NetworkChecker.NetStateEvent event) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_bind_bankcard;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar = (RPTitleBar) findViewById(R.id.bc_title_bar);
        titleBar.setSubTitle(getString(R.string.subtitle_content));
        // getTitleForBindMode reads fromType, so parseExtras must already have run for the title
        // to match the flow.
        setTitleText(getTitleForBindMode());
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RPBankCardActivity.this.onBackPressed();
            }
        });
        // On recreation the fragment manager restores the existing fragment, so adding again here
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.bc_fragment_container, WithdrawBaseFragment.newInstance(fromType, chargeAmount), "bind_bank_card").commit();
        }

    }

    /**
     * 设置title内容. 若input为空,则不设置title.
     */
    public void setTitleText(String input) {
        if (!TextUtils.isEmpty(input)) {
            titleBar.setTitle(input);
        }
    }


    @Override
    protected View getTargetView() {
        return findViewById(R.id.bc_target_layout);
    }

    @Override
    protected void initAfterLayout() {
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected BaseActivity.TransitionType getToolbarConfig() {
        return null;
    }

    /**
     * Values 1, 2 and 5 share the add-bank-card hint, 3 is set pay password and 4 is recover
     * password. Any other value returns "", for example fromType 7 gives an empty hint.
     */
    public String getGiveUpHint() {
        String hint = "";
        if (fromType == 1) {
            hint = getString(R.string.give_up_add_bankcard);
        } else if (fromType == 3) {
            hint = getString(R.string.give_up_set_pay_pwd);
        } else if (fromType == 2) {
            hint = getString(R.string.give_up_add_bankcard);
        } else if (fromType == 4) {
            hint = getString(R.string.give_up_recover_pwd);
        } else if (fromType == 5) {
            hint = getString(R.string.give_up_add_bankcard);
        }
        return hint;
    }

    /**
     * Uses the same mapping as getGiveUpHint. An unknown fromType returns "", which setTitleText
     * ignores, so the title bar keeps its current title.
     */
    public String getTitleForBindMode() {
        String title = "";
        if (fromType == 1) {
            title = getString(R.string.title_add_bankcard);
        } else if (fromType == 3) {
            title = getString(R.string.title_set_pay_pwd);
        } else if (fromType == 2) {
            title = getString(R.string.title_add_bankcard);
        } else if (fromType == 4) {
            title = getString(R.string.str_forget_pay_pwd);
        } else if (fromType == 5) {
            title = getString(R.string.title_add_bankcard);
        }
        return title;
    }

    @Override
    public void onConfirm() {
        // Called when the user confirms the give-up dialog, and it ends the whole flow. onCancel
        // does nothing, so the user stays on the current step.
        finish();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (bindMode == 0) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Resets the title to the flow title before popping one step. The dialog is
                // reserved for the root step, where there is nothing left to pop.
                setTitleText(getTitleForBindMode());
                getSupportFragmentManager().popBackStack();
            } else {
                HintMessageDialog dialog = HintMessageDialog.newInstance(getGiveUpHint(), 102);
                dialog.setCallback(this);
                dialog.show(getSupportFragmentManager(), "HintMessageDialog");
            }
        } else if (bindMode == 2) {
            // The fragment is looked up by tag, and back is ignored if no fragment carries
            // "set_pay_password".
            SetPayPasswordFragment setPayPasswordFragment = (SetPayPasswordFragment) getSupportFragmentManager().findFragmentByTag("set_pay_password");
            if (setPayPasswordFragment != null) {
                setPayPasswordFragment.back();
            }
        }
    }

}
