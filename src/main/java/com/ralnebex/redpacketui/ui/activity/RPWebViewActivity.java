/*
 * Shows one server page in a WebView, chosen by the numeric code the caller passes.
 * toWebViewActivity puts the code in the intent, parseExtras reads it back, and initData uses it
 * both to pick the title and as the page's query parameter. The page loads with JavaScript on and
 * with HeaderUtil's request headers. Network changes, loading views, swipe-back, full screen and
 * transitions are all turned off.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.utils.HeaderUtil;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.base.BaseActivity;
import com.ralnebex.redpacketui.netstatus.NetworkChecker;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * Help and agreement pages. "webview_from": 1 help on sending, 2 help on change, 1003 common
 * problems, 1006 change details, 1008 protocol, 1009 agreement. It sets the page's title and
 * loads the server's page for that code.
 */
public class RPWebViewActivity extends RPBaseActivity {

    private int from;

    /**
     * The byte is widened to int before it is stored. A byte covers -128 to 127, so codes such as
     * 1 or 2 fit this parameter, while codes such as 1003 do not.
     */
    public static void toWebViewActivity(Context context, byte from) {
        Intent intent = new Intent(context, RPWebViewActivity.class);
        intent.putExtra("webview_from", (int) from);
        context.startActivity(intent);
    }

    @Override
    protected void parseExtras(Bundle bundle) {
        // A missing extra reads as 0, which gets the default title below.
        from = bundle.getInt("webview_from");
    }

    @Override
    protected void onNetStateChanged(NetworkChecker.NetStateEvent event) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_webview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        titleBar.setSubTitle(getString(R.string.subtitle_content));
        titleBar.setRightImageLayoutVisibility(View.GONE);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RPWebViewActivity.this.onBackPressed();
            }
        });
        int title;
        // Codes 1003, 1006, 1008 and 1009 have their own titles; every other code, including 1, 2
        // and 0, gets the money Q&A title.
        if (from == 1003) {
            title = R.string.title_common_problem;
        } else if (from == 1006) {
            title = R.string.change_detail;
        } else if (from == 1008) {
            title = R.string.operation_tpy_agreement;
        } else if (from == 1009) {
            title = R.string.operation_user_agreement;
        } else {
            title = R.string.money_qa_title;
        }
        titleBar.setTitle(getString(title));
        WebView webView = (WebView) findViewById(R.id.yzh_web_view);
        // JavaScript is enabled before loadUrl, so the first load already runs with it.
        webView.getSettings().setJavaScriptEnabled(true);
        // One page of the server for each caller's code, read with the wallet's token.
        webView.loadUrl(RedPacket.rewriteUrl("https://rpv2.redpacket.example/api/hongbao/page?from=" + from),
                HeaderUtil.getInstance().getRequestHeader());
    }

    @Override
    protected View getTargetView() {
        // With no target view, RPBaseActivity has no place to show loading or error views on this
        // screen.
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
        // Null makes RPBaseActivity report no transition animation.
        return null;
    }
}
