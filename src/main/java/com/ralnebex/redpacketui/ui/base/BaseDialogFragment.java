/*
 * Base for dialog fragments. onAttach stores the context and screen size, and onCreate removes the
 * dialog title. The loading helper is made lazily over a target view that a subclass supplies.
 * Loading calls do nothing until the fragment has a view and a subclass returns a target. Toasts
 * and keyboard hiding do nothing before attach.
 */
package com.ralnebex.redpacketui.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ralnebex.redpacketui.helper.LoadingHelper;

/**
 * Base of the red-packet dialogs: a title-less dialog that shows a loading view in place of its
 * target view.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public Context context;
    /**
     * Pixel sizes from the display metrics at attach time, available for subclasses to size their
     * dialog.
     */
    protected int screenWidth;
    protected int screenHeight;
    private LoadingHelper loadingHelper;

    protected View getTargetView() {
        return null;
    }

    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    private LoadingHelper getLoadingHelper() {
        // The helper is built only once the view exists, since the target is part of it; until
        // then each call tries again and returns null.
        if (loadingHelper == null && getView() != null) {
            View target = getTargetView();
            // getTargetView is tried first; getLoadingTargetView is only the fallback.
            if (target == null) {
                target = getLoadingTargetView();
            }
            if (target != null) {
                // Built once and kept, so later calls reuse the first target found.
                loadingHelper = new LoadingHelper(target);
            }
        }
        return loadingHelper;
    }

    public void showLoading() {
        if (getLoadingHelper() != null) {
            loadingHelper.showLoading();
        }
    }

    public void hideLoading() {
        if (getLoadingHelper() != null) {
            loadingHelper.hideLoading();
        }
    }

    public void showToast(String msg) {
        // Empty messages and calls before onAttach are dropped silently.
        if (!TextUtils.isEmpty(msg) && context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showTipMsg(String msg) {
        showToast(msg);
    }

    public void hideSoftInput(View view) {
        if (view != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
