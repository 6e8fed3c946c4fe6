/*
 * Receives a password-setting result: continue through toChangActivity, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

/**
 * Setting the pay password.
 */
public interface PayPwdCallback {
    void toChangActivity();

    void onError(String code, String message);
}
