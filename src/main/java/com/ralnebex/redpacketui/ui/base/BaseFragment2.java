/*
 * Base for page fragments. onCreateView inflates getLayoutId without attaching it. onViewCreated
 * then calls three init hooks in a fixed order, each empty by default, so a subclass overrides
 * whichever it uses. Loading and error pages go through one LoadingHelper, made on first use over
 * the first non-null of four target getters. A separate Dialog acts as a blocking loading
 * indicator. The many message and manager methods are aliases that all end in showToast or
 * getFragmentManager.
 */
package com.ralnebex.redpacketui.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.helper.LoadingHelper;

import java.text.DecimalFormat;

/**
 * Base of the red-packet pages: inflates getLayoutId, calls the page's init method, and shows
 * loading and error views in place of the page's target view.
 */
public abstract class BaseFragment2 extends Fragment {

    public Context context;
    private LoadingHelper loadingHelper;
    /**
     * Created on the first showLoadingDialog and reused after that; it stays null until then.
     */
    private Dialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initView(View view, Bundle savedInstanceState) {
    }

    protected void initViews(View view, Bundle savedInstanceState) {
    }

    protected void initViewsAndEvents(View view, Bundle savedInstanceState) {
    }

    protected View getTargetLayout() {
        return null;
    }

    protected View getContentView() {
        return null;
    }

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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hooks always run as initView, then initViews, then initViewsAndEvents, so views set
        // up in an earlier hook already exist in a later one.
        initView(view, savedInstanceState);
        initViews(view, savedInstanceState);
        initViewsAndEvents(view, savedInstanceState);
    }

    private LoadingHelper getLoadingHelper() {
        // The lookup order is getTargetLayout, getContentView, getTargetView, then
        // getLoadingTargetView; the first non-null wins. Unlike the dialog base, this does not
        // wait for the view, so an early call may find every getter returning null and leave the
        // next call to try again.
        if (loadingHelper == null) {
            View target = getTargetLayout();
            if (target == null) {
                target = getContentView();
            }
            if (target == null) {
                target = getTargetView();
            }
            if (target == null) {
                target = getLoadingTargetView();
            }
            if (target != null) {
                // Kept once made, so the target chosen on the first successful call is used for
                // the rest of the fragment's life.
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

    /**
     * Shows (or hides) the error page with its retry listener in place of the target view.
     */
    public void showNetworkError(boolean show, String msg, View.OnClickListener listener) {
        if (getLoadingHelper() != null) {
            // show false just restores the content, the same as hideLoading; msg and listener are
            // ignored in that case.
            if (show) {
                // An empty msg keeps the error layout's own hint text.
                loadingHelper.showLoading(msg, listener);
            } else {
                loadingHelper.hideLoading();
            }
        }
    }

    public void toggleShowError(boolean show, String msg, View.OnClickListener listener) {
        showNetworkError(show, msg, listener);
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            // The Dialog takes the activity as its context, so this needs the fragment to be
            // attached.
            loadingDialog = new Dialog(getActivity());
            loadingDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.rp_loading);
            // Touches outside the dialog do not close it; hideLoadingDialog, or cancelling with
            // the back key, does.
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // A second call shows the same dialog again instead of stacking another one.
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing when no dialog was ever made or it is already dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        // Empty messages and calls before onAttach are dropped silently.
        if (!TextUtils.isEmpty(msg) && context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToastMsg(String msg) {
        showToast(msg);
    }

    public void showTipMsg(String msg) {
        showToast(msg);
    }

    public void showWarning(String msg) {
        showToast(msg);
    }

    public void showErrorMsg(String msg) {
        showToast(msg);
    }

    public FragmentManager getDialogFragmentManager() {
        // Both manager methods return getFragmentManager, the manager this fragment was added to.
        return getFragmentManager();
    }

    public FragmentManager obtainFragmentManager() {
        return getFragmentManager();
    }

    public void hideSoftKeyboard() {
        // Uses the view that currently has focus in the activity; with no activity or no focused
        // view, nothing happens.
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 格式化金额, e.g. 12.5 gives "12.50".
     */
    public String formatMoney(double money) {
        // The pattern always gives two decimals and at least one integer digit, for example 0.5
        // gives "0.50" and 3 gives "3.00". Rounding is HALF_EVEN, so 0.125 gives "0.12". The
        // default locale's symbols are used, so with a comma separator 12.5 gives "12,50".
        return new DecimalFormat("0.00").format(money);
    }

    public String formatAmount(double money) {
        return formatMoney(money);
    }
}
