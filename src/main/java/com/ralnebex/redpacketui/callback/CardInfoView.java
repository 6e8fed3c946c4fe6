/*
 * Takes no arguments, so no new balance is passed to the page.
 */
package com.ralnebex.redpacketui.callback;

/**
 * The change page: reload the balance after a recharge or withdrawal.
 */
public interface CardInfoView {
    void refreshChange();
}
