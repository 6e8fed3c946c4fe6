/*
 * Makes a piece of withdrawal text clickable. A tap opens RPWebViewActivity from the owning
 * fragment, and the span is drawn in button blue without an underline.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPWebViewActivity;

class ProtocolSpan extends ClickableSpan {
    final WithdrawBaseFragment owner;

    ProtocolSpan(WithdrawBaseFragment bankCardFragment) {
        owner = bankCardFragment;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(owner.context, RPWebViewActivity.class);
        // Differs from AgreementSpan's click only in this webview_from value; AgreementSpan passes
        // 1009.
        intent.putExtra("webview_from", 1008);
        owner.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the link colour and underline first, so both are overridden after it.
        super.updateDrawState(ds);
        ds.setColor(ContextCompat.getColor(owner.context, R.color.button_blue));
        ds.setUnderlineText(false);
    }
}
