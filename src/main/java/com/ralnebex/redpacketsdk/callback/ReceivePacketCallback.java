/*
 * Callback the receive presenter uses to report a received packet, a packet with nothing left in
 * it, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

public interface ReceivePacketCallback {
    void showAveragePacketOut();

    void showRandomPacketOut();

    void onReceivePacketError(String errorCode, String errorMsg);

    void showReceivePacket(String moneyId);
}
