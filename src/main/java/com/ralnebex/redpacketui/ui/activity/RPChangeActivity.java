/*
 * Hosts the change (balance) screens in one fragment container. When "extra_from_type" is
 * "from_send_packet", it starts with VerifyIdentityFragment on a white title bar. Otherwise it
 * starts with ChangeFragment, built from the red packet info and token data in the intent.
 * Fragments drive the title text, theme, question icon, menu and progress bar through the public
 * methods here. onBackPressed chooses what to restore from the back-stack depth and clears the
 * verification flags that ChangeFragment and VerifyIdentityFragment share as static fields.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.base.BaseActivity;
import com.ralnebex.redpacketui.netstatus.NetworkChecker;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.ui.fragment.ChangeFragment;
import com.ralnebex.redpacketui.ui.fragment.VerifyIdentityFragment;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * 零钱
 **/
public class RPChangeActivity extends RPBaseActivity {
    private RPTitleBar titleBar;
    private RedPacketInfo redPacketInfo;
    /**
     * Read in parseExtras and only handed to ChangeFragment, so the verify-identity entry path
     * never uses it.
     */
    private TokenData tokenData;
    /**
     * Shown and hidden by the fragments through showLoadingLayout and hideLoadingLayout.
     */
    private ProgressBar progressBar;

    @Override
    protected void parseExtras(Bundle savedInstanceState) {
        redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
        tokenData = getIntent().getParcelableExtra("token_data");
    }

    @Override
    protected void onNetStateChanged(NetworkChecker.NetStateEvent netState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_change;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        titleBar = (RPTitleBar) findViewById(R.id.change_title_bar);
        titleBar.setSubTitle(getString(R.string.subtitle_content));
        // The question icon starts hidden. Fragments turn it on through setRightImageVisible, and
        // it is hidden again when back returns to the root.
        titleBar.setRightImageLayoutVisibility(View.GONE);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RPChangeActivity.this.onBackPressed();
            }
        });
        titleBar.setRightImageLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 右上角问号处理逻辑
                RPWebViewActivity.toWebViewActivity(v.getContext(), (byte) 2);
            }
        });
        // hasExtra is checked before calling equals, so a launch without "extra_from_type" takes
        // the ChangeFragment branch instead of calling equals on null.
        if (getIntent().hasExtra("extra_from_type") && getIntent().getStringExtra("extra_from_type").equals("from_send_packet")) {
            // 第一次到零钱
            setTitleText(context.getString(R.string.verify_identity));
            // The verify-identity entry uses the light scheme (black arrow on white), while the
            // root change screen uses the red one.
            applyTheme(false);
            // Both branches skip the add on recreation, because the fragment manager restores the
            // existing fragment itself.
            if (savedInstanceState == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.change_fragment_container, VerifyIdentityFragment.newInstance(0, ""), "tag_verify_identity")
                        .commit();
            }
        } else if (savedInstanceState == null) {
            // 进入零钱
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.change_fragment_container, ChangeFragment.newInstance(redPacketInfo, tokenData), "tag_change")
                    .commit();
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
        return null;
    }

    public void setRightImageVisible(boolean isVisible) {
        if (isVisible) {
            titleBar.setRightImageLayoutVisibility(View.VISIBLE);
        } else {
            titleBar.setRightImageLayoutVisibility(View.GONE);
        }
    }

    public void setMenuVisible(boolean isVisible) {
        titleBar.setRightTextLayoutVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initAfterLayout() {

    }

    /**
     * 换肤操作
     *
     * @param isRed true表示使用红色皮肤
     */
    public void applyTheme(boolean isRed) {
        // Both branches set the same four properties: back arrow, title color, subtitle color and
        // background. This keeps switching back and forth consistent.
        if (isRed) {
            titleBar.setLeftImageResource(R.drawable.rp_back_arrow_yellow);
            titleBar.setTitleColor(ContextCompat.getColor(context, R.color.title_color));
            titleBar.setSubTitleColor(ContextCompat.getColor(context, R.color.title_transparent_color));
            titleBar.setBackgroundColor(ContextCompat.getColor(context, R.color.top_red_color));
        } else {
            titleBar.setLeftImageResource(R.drawable.rp_back_arrow_black);
            titleBar.setTitleColor(ContextCompat.getColor(context, R.color.text_all_black));
            titleBar.setSubTitleColor(ContextCompat.getColor(context, R.color.text_transparent_black));
            titleBar.setBackgroundColor(ContextCompat.getColor(context, R.color.background_white));
        }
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
     * Only a VISIBLE bar is hidden and only a GONE bar is shown. A bar left INVISIBLE is not
     * changed by either method.
     */
    public void hideLoadingLayout() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showLoadingLayout() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // One entry on the stack means back returns to the root ChangeFragment. The icon, red
            // theme and title are restored before the pop is queued.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                setRightImageVisible(false);
                applyTheme(true);
                setTitleText(getString(R.string.title_small_change));
                getSupportFragmentManager().popBackStack();
                // 更改身份验证的状态
                if (ChangeFragment.identityVerifying) {
                    ChangeFragment.identityVerifying = false;
                    if (VerifyIdentityFragment.isVerifying) {
                        VerifyIdentityFragment.isVerifying = false;
                        // The root fragment was added without the back stack under "tag_change",
                        // so it survives the pop and can still be found by tag.
                        ChangeFragment changeFragment = (ChangeFragment) getSupportFragmentManager().findFragmentByTag("tag_change");
                        if (changeFragment != null) {
                            changeFragment.refreshChange();
                        }
                    }
                }
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
                // Two entries means back returns to the withdraw step. Only its title is restored
                // before popping.
                setTitleText(getString(R.string.title_change_withdraw));
                getSupportFragmentManager().popBackStack();
            }
        } else {
            // An empty back stack means the user is on the root screen, so back closes the
            // activity.
            finish();
        }
    }

}
