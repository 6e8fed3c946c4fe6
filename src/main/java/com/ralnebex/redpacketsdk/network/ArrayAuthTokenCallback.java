/*
 * Receives the result of the signature-based RP token refresh that ArrayResponseHandler starts. On
 * success the returned token is stored through RPPreferenceManager; on error the message is only
 * logged and nothing is retried.
 */
package com.ralnebex.redpacketsdk.network;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.utils.LogUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

class ArrayAuthTokenCallback implements RPValueCallback {
    final ArrayResponseHandler handler;

    ArrayAuthTokenCallback(ArrayResponseHandler arrayResponseHandler) {
        handler = arrayResponseHandler;
    }

    public void saveToken(String token) {
        LogUtil.log("RPToken", "init RPToken success");
        RPPreferenceManager.getInstance().setRPToken(token);
    }

    @Override
    public void onError(String type, String error) {
        LogUtil.log("RPToken", "init RPToken error :" + error);
    }

    @Override
    public void onSuccess(Object t) {
        // The value must be a String, or this cast throws ClassCastException.
        saveToken((String)t);
    }
}
