/*
 * Told that the card was removed, or given the error code and message.
 */
package com.ralnebex.redpacketsdk.callback;

public interface RemoveBankCardCallback {
    void removeBankCard();

    void removeBankCardError(String code, String message);
}
