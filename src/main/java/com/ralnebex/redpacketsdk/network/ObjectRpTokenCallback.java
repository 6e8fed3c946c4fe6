/*
 * Receives the result of the IM-token-based RP token refresh that ObjectResponseHandler starts. On
 * success the token is stored through RPPreferenceManager; on error the message is only logged.
 */
package com.ralnebex.redpacketsdk.network;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.utils.LogUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

class ObjectRpTokenCallback implements RPValueCallback {
    final ObjectResponseHandler handler;

    ObjectRpTokenCallback(ObjectResponseHandler objectResponseHandler) {
        handler = objectResponseHandler;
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
        // Any value that is not a String makes this cast throw ClassCastException.
        saveToken((String)t);
    }
}
