/*
 * Implemented by the send view. It gets the id to post into the chat, or a failure;
 * sendPacketError takes an int code, unlike the String codes elsewhere.
 */
package com.ralnebex.redpacketsdk.callback;

/**
 * Send results: error tips (7 send failed, 8 limit), wrong pay password, SMS device check.
 */
public interface SendPacketCallback {
    void sendPacketError(int errorCode, String message);

    void sendPacketToChat(String moneyId);

    void showPayPwdErrorDialog(String code, String message);

    void showDeviceSmsDialog(String phoneNumber, String captcha);
}
