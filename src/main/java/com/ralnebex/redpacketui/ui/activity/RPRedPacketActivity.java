/*
 * Hosts the send-red-packet screen. From the intent's RedPacketInfo and TokenData it adds a
 * single-chat or group fragment chosen by chatType. It then sets up the title bar and starts token
 * setup with RedPacket.getInstance().initRPToken, which reports to TokenInitCallback.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.base.BaseActivity;
import com.ralnebex.redpacketui.netstatus.NetworkChecker;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.ui.fragment.GroupRedPacketFragment;
import com.ralnebex.redpacketui.ui.fragment.SingleChatPacketFragment;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * 发红包
 **/
public class RPRedPacketActivity extends RPBaseActivity {

    @Override
    protected void parseExtras(Bundle savedInstanceState) {
    }

    @Override
    protected void onNetStateChanged(NetworkChecker.NetStateEvent netState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_red_packet;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The intent must carry "red_packet_info", because chatType is read on the next line
        // without a null check.
        RedPacketInfo redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
        TokenData tokenData = getIntent().getParcelableExtra("token_data");
        int chatType = redPacketInfo.chatType;
        // chatType 1 adds the single-chat fragment and 2 adds the group fragment. Any other value
        // adds nothing, and recreation skips the add because the manager restores the fragment.
        if (savedInstanceState == null && chatType == 1) {
            // 单聊红包
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.money_fragment_container, SingleChatPacketFragment.newInstance(redPacketInfo))
                    .commit();
        } else if (savedInstanceState == null && chatType == 2) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.money_fragment_container, GroupRedPacketFragment.newInstance(redPacketInfo))
                    .commit();
        }
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RPRedPacketActivity.this.onBackPressed();
            }
        });
        // Only group packets override the title. A single-chat packet keeps the title from the
        // layout.
        if (chatType == 2) {
            titleBar.setTitle(getString(R.string.title_send_group_money));
        }
        titleBar.setSubTitle(getString(R.string.subtitle_content));
        titleBar.setRightImageLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 右上角问号处理逻辑
                RPWebViewActivity.toWebViewActivity(v.getContext(), (byte) 1);
            }
        });
        // Runs on every initData, including after recreation, so the token is set up again each
        // time the screen is built.
        RedPacket.getInstance().initRPToken(tokenData, new TokenInitCallback(this));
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


}
