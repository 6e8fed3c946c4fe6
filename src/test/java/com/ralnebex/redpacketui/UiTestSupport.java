/*
 * Adds two UI helpers to SdkTestSupport. click taps a view after resetting the static
 * lastClickTime in ClickUtils, and awaitFragment runs the looper until a fragment with a given tag
 * has a view.
 */
package com.ralnebex.redpacketui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralnebex.redpacketsdk.SdkTestSupport;
import com.ralnebex.redpacketui.utils.ClickUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The SDK against its stand-in server, plus taps that the fast-click guard lets through.
 */
public abstract class UiTestSupport extends SdkTestSupport {

    protected static void click(View view) throws Exception {
        // Zeroing lastClickTime makes each tap look far from the one before it, so several taps in
        // one test all get through.
        Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
    }

    protected static Fragment awaitFragment(final FragmentActivity activity, final String tag) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Pending transactions are executed first, so a fragment committed asynchronously
                // can already be found by its tag.
                activity.getSupportFragmentManager().executePendingTransactions();
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                return fragment != null && fragment.getView() != null;
            }
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
