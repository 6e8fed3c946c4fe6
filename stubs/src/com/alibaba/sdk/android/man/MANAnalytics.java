/*
 * Stand-in for the Alibaba MAN analytics SDK's MANAnalytics (the real SDK keeps it in another
 * package; the app only reaches it through MANService). Nothing is recorded or sent anywhere.
 */
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {

    public void init(Application application, Context context) {
    }

    public void turnOffAutoPageTrack() {
    }

    public void userRegister(String userNick) {
    }

    public void updateUserAccount(String userNick, String userId) {
    }
}
