/*
 * Receives a real name and an ID card number to display, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

public interface IDCardInfoCallback {
    void onrError(String code, String message);

    void showRealName(String realName);

    void showIDCardNo(String idCardNo);
}
