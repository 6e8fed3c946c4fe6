/*
 * Builds a fresh popup on each tap, anchored under the tapped view. Each choice dismisses the
 * popup and replaces the fragment in record_fragment_container with a new RecordFragment built
 * from the stored nickname and avatar; the received choice adds the argument 1.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.fragment.RecordFragment;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * Record menu on the title bar's right text: a popup under it; "send" reloads the sent-packet
 * records, "received" shows the received ones.
 */
class RecordMenuClickListener implements View.OnClickListener {

    final RPRecordActivity activity;
    final String nickname;
    final String avatar;
    /**
     * Pixels the popup is moved left from the anchor's left edge.
     */
    final int textWidth;

    RecordMenuClickListener(RPRecordActivity activity, RPTitleBar titleBar, String nickname, String avatar, int textWidth) {
        this.activity = activity;
        this.nickname = nickname;
        this.avatar = avatar;
        this.textWidth = textWidth;
    }

    @Override
    public void onClick(View v) {
        // Inflated with a null parent, so the layout root's own layout params are not applied; the
        // popup's WRAP_CONTENT sizes apply instead.
        View content = LayoutInflater.from(activity).inflate(R.layout.rp_choose_record_popup_layout, null);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        content.findViewById(R.id.tv_choose_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // replace rather than add keeps a single record fragment in the container. commit
                // is scheduled, so the switch happens after this click handler returns, not at
                // once.
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.record_fragment_container, RecordFragment.newInstance(nickname, avatar))
                        .commit();
            }
        });
        content.findViewById(R.id.tv_choose_received).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.record_fragment_container, RecordFragment.newInstance(nickname, avatar, 1))
                        .commit();
            }
        });
        // A negative x offset moves the popup left. For example, a textWidth of 120 puts the
        // popup's left edge 120 px left of the anchor's left edge.
        popup.showAsDropDown(v, -textWidth, 0);
    }
}
