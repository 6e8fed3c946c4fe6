/*
 * Hosts the transaction record screen. A RecordFragment, built from the "user_name" and
 * "user_to_avatar" extras, fills the record container. The title bar's right text opens a menu
 * through RecordMenuClickListener, which gets the same user data and a width of 7 dp in pixels.
 * The fragment drives the progress bar through onLoadFinished and onRetryLoad.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.base.BaseActivity;
import com.ralnebex.redpacketui.netstatus.NetworkChecker;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.ui.fragment.RecordFragment;
import com.ralnebex.redpacketui.widget.ProgressOverlay;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * 交易记录
 */
public class RPRecordActivity extends RPBaseActivity {
    private ProgressBar progressBar;
    ProgressOverlay dialogView;
    int pageIndex;

    @Override
    protected void parseExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void onNetStateChanged(NetworkChecker.NetStateEvent netState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_record;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        // Converts 7 dp to pixels for the current screen density. At a density of 3.0 this gives
        // 21 px, and the int cast drops any fraction.
        int textWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        titleBar.setSubTitle(getString(R.string.subtitle_content));
        titleBar.setRightImageLayoutVisibility(View.GONE);
        // The question icon is replaced by the right text entry that opens the menu.
        titleBar.setRightTextLayoutVisibility(View.VISIBLE);
        final String userNickname = getIntent().getStringExtra("user_name");
        final String avatar = getIntent().getStringExtra("user_to_avatar");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RPRecordActivity.this.onBackPressed();
            }
        });
        titleBar.setRightTextLayoutClickListener(new RecordMenuClickListener(this, titleBar, userNickname, avatar, textWidth));
        // The container is checked instead of savedInstanceState. The fragment is added only when
        // nothing is there, so a restored fragment is never duplicated.
        if (getSupportFragmentManager().findFragmentById(R.id.record_fragment_container) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.record_fragment_container, RecordFragment.newInstance(userNickname, avatar))
                    .commit();
        }
    }

    @Override
    protected View getTargetView() {
        return null;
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
     * Hides the bar only if it is VISIBLE. onRetryLoad shows it only if it is GONE, so an
     * INVISIBLE bar is left unchanged by both.
     */
    public void onLoadFinished() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void onRetryLoad() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
