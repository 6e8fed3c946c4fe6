/*
 * Callback for operations that report only completion, or an error code and message.
 */
package com.ralnebex.redpacketsdk;

/**
 * 不带返回值的回调
 */
public interface RPCallback {

    void onSuccess();

    void onError(String code, String message);
}
