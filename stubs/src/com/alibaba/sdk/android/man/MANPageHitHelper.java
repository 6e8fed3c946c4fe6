/*
 * Stand-in for the Alibaba MAN analytics SDK's MANPageHitHelper (the real SDK keeps it in another
 * package; the app only reaches it through MANService). Nothing is recorded or sent anywhere.
 */
package com.alibaba.sdk.android.man;

import android.app.Activity;

public class MANPageHitHelper {

    public void pageAppear(Activity activity) {
    }

    public void pageDisAppear(Activity activity) {
    }
}
