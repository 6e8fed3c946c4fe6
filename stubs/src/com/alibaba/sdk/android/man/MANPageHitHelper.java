/*
 * Stand-in for the Alibaba MAN analytics SDK's MANPageHitHelper (the real SDK keeps it in another
 * package; the app only reaches it through MANService). Nothing is sent anywhere: it records the
 * page that is showing.
 */
package com.alibaba.sdk.android.man;

import android.app.Activity;

public class MANPageHitHelper {

    private String currentPage;

    public void pageAppear(Activity activity) {
        currentPage = activity.getClass().getName();
    }

    public void pageDisAppear(Activity activity) {
        if (activity.getClass().getName().equals(currentPage)) {
            currentPage = null;
        }
    }
}
