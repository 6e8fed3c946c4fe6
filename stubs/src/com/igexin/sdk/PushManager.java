/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk). There is no push service here: it
 * records that the app initialised it; nothing is ever pushed.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context;
    }
}
