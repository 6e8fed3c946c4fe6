/*
 * Serves as the base activity for the screens: it runs a fixed setup order in onCreate and leaves
 * each step to abstract hooks. onCreate applies the enter transition, reads the intent extras,
 * sets status-bar translucency, registers with ActivityCollector, records the screen metrics, and
 * then inflates the layout. Inflating creates the loading helper when a target view exists. The
 * activity then registers a network-state listener and calls initData last. finish and onDestroy
 * undo the collector entry and the listener, and the toggleLoading methods rely on the helper that
 * setContentView created.
 */
package com.ralnebex.redpacketui.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ralnebex.redpacketui.ActivityCollector;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.helper.LoadingHelper;
import com.ralnebex.redpacketui.netstatus.NetStateListener;
import com.ralnebex.redpacketui.netstatus.NetStateReceiver;
import com.ralnebex.redpacketui.netstatus.NetworkChecker.NetStateEvent;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Set to this in onCreate, so it is null for any call made before onCreate runs.
     */
    public Context context;
    // 当前打开的Activity名称
    protected static String activityName = null;
    protected int screenWidth = 0;
    protected int screenHeight = 0;
    /**
     * These keep their defaults until onCreate reads the display metrics.
     */
    protected float screenDensity = 0.5f;

    protected NetStateListener netStateListener = null;
    private LoadingHelper loadingHelper = null;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The target view is only requested after the layout is inflated, so a subclass can look
        // it up with findViewById. With no target view the helper stays null.
        if (getLoadingTargetView() != null) {
            loadingHelper = new LoadingHelper(getLoadingTargetView());
        }
    }

    protected abstract boolean isTranslucentStatusEnabled();

    protected abstract boolean hasTransitionAnimation();

    protected abstract TransitionType getTransitionType();

    /**
     * Each value maps to an in/out animation pair, applied both when the activity opens and when
     * it finishes.
     */
    public enum TransitionType {
        LEFT, RIGHT, TOP, BOTTOM, SCALE, FADE
    }

    /**
     * Click listener for the retry view that calls onRetry.
     */
    public abstract static class EmptyStateRetry implements View.OnClickListener {
        public abstract void onRetry();

        @Override
        public void onClick(View v) {
            onRetry();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void parseExtras(Bundle bundle);

    protected abstract void initViews();

    protected abstract View getLoadingTargetView();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void onNetStateChanged(NetStateEvent event);

    protected void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否打开loading状态
     */
    protected void toggleLoading(boolean enableLoading) {
        // The check throws when getLoadingTargetView returned null, because no helper was created
        // in that case.
        if (loadingHelper == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
        if (enableLoading) {
            loadingHelper.showLoading();
        } else {
            loadingHelper.hideLoading();
        }
    }

    /**
     * 打开loading并显示说明文字,点击监听器
     */
    protected void toggleLoadingWithMessage(boolean enableLoading, String message, View.OnClickListener listener) {
        if (loadingHelper == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
        if (enableLoading) {
            // The message and click listener are passed to the helper, for example a retry
            // listener built on EmptyStateRetry.
            loadingHelper.showLoading(message, listener);
        } else {
            loadingHelper.hideLoading();
        }
    }

    /**
     * 设置状态栏透明
     */
    protected void setTranslucentStatus(boolean enable) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (enable) {
                // OR sets the flag and AND with the inverted mask clears it, which leaves all
                // other window flags as they were.
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            window.setAttributes(winParams);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The activity leaves the collector here. onDestroy does not remove it, so an activity
        // destroyed without finish stays registered.
        ActivityCollector.getInstance().removeActivity(this);
        if (hasTransitionAnimation()) {
            // overridePendingTransition right after finish sets the exit animation for this close.
            switch (getTransitionType()) {
                case LEFT:
                    overridePendingTransition(R.anim.rp_left_in, R.anim.rp_left_out);
                    break;
                case RIGHT:
                    overridePendingTransition(R.anim.rp_right_in, R.anim.rp_right_out);
                    break;
                case TOP:
                    overridePendingTransition(R.anim.rp_top_in, R.anim.rp_top_out);
                    break;
                case BOTTOM:
                    overridePendingTransition(R.anim.rp_bottom_in, R.anim.rp_bottom_out);
                    break;
                case SCALE:
                    overridePendingTransition(R.anim.rp_scale_in, R.anim.rp_scale_out);
                    break;
                case FADE:
                    overridePendingTransition(R.anim.rp_fade_in, R.anim.rp_fade_out);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition is chosen before super.onCreate and before any extras are parsed, so
        // getTransitionType cannot depend on intent values.
        if (hasTransitionAnimation()) {
            switch (getTransitionType()) {
                case LEFT:
                    overridePendingTransition(R.anim.rp_left_in, R.anim.rp_left_out);
                    break;
                case RIGHT:
                    overridePendingTransition(R.anim.rp_right_in, R.anim.rp_right_out);
                    break;
                case TOP:
                    overridePendingTransition(R.anim.rp_top_in, R.anim.rp_top_out);
                    break;
                case BOTTOM:
                    overridePendingTransition(R.anim.rp_bottom_in, R.anim.rp_bottom_out);
                    break;
                case SCALE:
                    overridePendingTransition(R.anim.rp_scale_in, R.anim.rp_scale_out);
                    break;
                case FADE:
                    overridePendingTransition(R.anim.rp_fade_in, R.anim.rp_fade_out);
                    break;
            }
        }

        super.onCreate(savedInstanceState);
        context = this;
        // 解析intent传值
        Bundle bundle = getIntent().getExtras();
        // parseExtras runs only when the intent carries extras, so subclasses must set defaults
        // for the no-extras case.
        if (bundle != null) {
            parseExtras(bundle);
        }
        // This runs before setContentView, so the window flag is in place when the layout is
        // attached.
        setTranslucentStatus(isTranslucentStatusEnabled());
        activityName = getClass().getSimpleName();
        ActivityCollector.getInstance().addActivity(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenDensity = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // A layout ID of 0 stops creation with an exception before any view is inflated.
        if (getLayoutId() == 0) {
            throw new IllegalArgumentException("You must return a right contentView layout resource Id");
        }
        setContentView(getLayoutId());
        // The listener is registered with NetStateReceiver, which forwards events toward
        // onNetStateChanged, and it is unregistered in onDestroy.
        netStateListener = new BaseNetStateListener(this);
        NetStateReceiver.registerListener(netStateListener);
        // initData runs last, so it can use the views, the extras, the screen size and the loading
        // helper.
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetStateReceiver.unregisterListener(netStateListener);
    }

    public void hideKeyboard() {
        // peekDecorView returns null when the window has no decor view yet. The null check skips
        // that case instead of forcing the decor view to be created.
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The flag value 0 hides the keyboard without any hide condition.
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
