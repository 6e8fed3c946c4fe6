/*
 * Callback that hands a result of type T on success, or an error code and message.
 */
package com.ralnebex.redpacketsdk;

/**
 * 带返回值的回调
 */
public interface RPValueCallback<T> {

    void onSuccess(T t);

    void onError(String code, String message);
}
