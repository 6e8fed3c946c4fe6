/*
 * Both checks share one static timestamp, so a tap let through by one also starts the waiting
 * window for the other.
 */
package com.ralnebex.redpacketui.utils;

/**
 * Drops taps that come too soon after the previous one.
 */
public class ClickUtils {

    private static long lastClickTime;

    /**
     * True when the previous tap was less than 500 ms ago.
     */
    public static synchronized boolean isFastClick() {
        return isWithin(500);
    }

    /**
     * True when the previous tap was less than 800 ms ago.
     */
    public static synchronized boolean isFastDoubleClick() {
        return isWithin(800);
    }

    private static boolean isWithin(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        // Only accepted taps move the stamp, so the window counts from the last accepted tap, not
        // from rejected ones.
        lastClickTime = now;
        return false;
    }
}
