/*
 * Told to close and refresh after a withdrawal, or given an error.
 */
package com.ralnebex.redpacketsdk.callback;

public interface WithdrawCallback {
    void onError(String code, String message);

    void dismissAndRefresh();
}
