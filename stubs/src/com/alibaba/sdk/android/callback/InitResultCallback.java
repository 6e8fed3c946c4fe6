/*
 * Stand-in for the Alibaba (Baichuan) SDK's InitResultCallback (com.alibaba.sdk.android.callback).
 */
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
