/*
 * Maps BaseActivity's hooks onto five abstract methods. The loading target comes from
 * getTargetView, and initViews runs initAfterLayout. A non-null getToolbarConfig both turns the
 * transition animation on and names its type. Translucent status is always off, and showLoading
 * and hideLoading both go through toggleLoading.
 */
package com.ralnebex.redpacketui.ui.base;

import android.view.View;

import com.ralnebex.redpacketui.base.BaseActivity;

/**
 * Base of the red-packet screens. getTargetView is where loading and error views show;
 * getToolbarConfig names the transition (none when null).
 */
public abstract class RPBaseActivity extends BaseActivity {

    protected abstract View getTargetView();

    protected abstract void initAfterLayout();

    protected abstract boolean isSwipeBackEnabled();

    protected abstract boolean isFullScreen();

    protected abstract BaseActivity.TransitionType getToolbarConfig();

    @Override
    protected boolean isTranslucentStatusEnabled() {
        return false;
    }

    @Override
    protected boolean hasTransitionAnimation() {
        // Null means no animation, and getTransitionType then returns that same null.
        return getToolbarConfig() != null;
    }

    @Override
    protected TransitionType getTransitionType() {
        return getToolbarConfig();
    }

    @Override
    protected void initViews() {
        initAfterLayout();
    }

    @Override
    protected View getLoadingTargetView() {
        return getTargetView();
    }

    public void showLoading() {
        toggleLoading(true);
    }

    public void hideLoading() {
        toggleLoading(false);
    }
}
