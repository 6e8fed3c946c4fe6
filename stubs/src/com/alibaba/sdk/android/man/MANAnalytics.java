/*
 * Stand-in for the Alibaba MAN analytics SDK's MANAnalytics (the real SDK keeps it in another
 * package; the app only reaches it through MANService). Nothing is sent anywhere: it records the
 * initialisation and the user account it is told of.
 */
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {

    private boolean initialized;
    private boolean autoPageTrack = true;
    private String registeredUser;
    private String userNick;
    private String userId;

    public void init(Application application, Context context) {
        initialized = true;
    }

    public void turnOffAutoPageTrack() {
        autoPageTrack = false;
    }

    public void userRegister(String userNick) {
        registeredUser = userNick;
    }

    public void updateUserAccount(String userNick, String userId) {
        this.userNick = userNick;
        this.userId = userId;
    }
}
