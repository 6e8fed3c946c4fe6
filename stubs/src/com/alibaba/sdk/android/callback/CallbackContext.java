/*
 * Stand-in for the Alibaba (Baichuan) SDK's CallbackContext (com.alibaba.sdk.android.callback). The
 * stand-in trade service opens no activity, so no result is ever its own: it answers false.
 */
package com.alibaba.sdk.android.callback;

import android.content.Intent;

public class CallbackContext {

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
