/*
 * Swaps a target ViewGroup's visible children for a loading or error view, and restores them
 * later. showView first undoes any earlier swap, then hides each visible child and remembers it,
 * then adds the new view so it fills the target. hideLoading removes that view and makes only the
 * remembered children visible again, so children that were already hidden before the swap stay
 * hidden.
 */
package com.ralnebex.redpacketui.helper;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the loading view (rp_loading) or the error page (rp_error_page) inside a target layout in
 * place of its content, and brings the content back when loading ends. The target itself stays
 * where it is, so it may be a fragment's root view.
 */
public class LoadingHelper {

    private final ViewGroup targetView;
    /**
     * Holds only the children that were VISIBLE when the swap began; hideLoading restores exactly
     * these and then empties the list.
     */
    private final List<View> hiddenViews = new ArrayList<>();
    private View shownView;

    public LoadingHelper(View targetView) {
        // The cast means the target must be a ViewGroup; any other View throws ClassCastException
        // here.
        this.targetView = (ViewGroup) targetView;
    }

    public void showLoading() {
        showView(LayoutInflater.from(targetView.getContext()).inflate(R.layout.rp_loading, targetView, false));
    }

    /**
     * Shows the error page with the message (the layout's own text when empty); a tap on the page
     * calls the listener.
     */
    public void showLoading(String msg, View.OnClickListener listener) {
        View errorView = LayoutInflater.from(targetView.getContext()).inflate(R.layout.rp_error_page, targetView, false);
        if (!TextUtils.isEmpty(msg)) {
            ((TextView) errorView.findViewById(R.id.tv_error_hint)).setText(msg);
        }
        // A null listener simply leaves the error page without a click handler.
        errorView.setOnClickListener(listener);
        showView(errorView);
    }

    public void hideLoading() {
        // With nothing shown, shownView is null and the list is empty, so this call changes
        // nothing.
        if (shownView != null) {
            targetView.removeView(shownView);
            shownView = null;
        }
        for (View view : hiddenViews) {
            view.setVisibility(View.VISIBLE);
        }
        hiddenViews.clear();
    }

    private void showView(View view) {
        // The previous swap is undone first; otherwise the old loading view would still be visible
        // and would be hidden and remembered as if it were content.
        hideLoading();
        // The loop runs before the new view is added, so the loading view itself is never hidden.
        for (int i = 0; i < targetView.getChildCount(); i++) {
            View child = targetView.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.setVisibility(View.GONE);
                hiddenViews.add(child);
            }
        }
        // MATCH_PARENT in both directions makes the new view fill the target where the hidden
        // children were.
        targetView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shownView = view;
    }
}
