/*
 * Masks a card number for display, keeping only its final four characters behind a fixed grouped
 * prefix.
 */
package com.ralnebex.redpacketui.utils;

import android.text.TextUtils;

public class StringUtil {

    /**
     * Shows only the last four digits of a card number, e.g. "**** **** **** 1234".
     */
    public static String formatCardNo(String cardNo) {
        // Input of four characters or fewer, null included, comes back unchanged.
        if (TextUtils.isEmpty(cardNo) || cardNo.length() <= 4) {
            return cardNo;
        }
        return "**** **** **** " + cardNo.substring(cardNo.length() - 4);
    }
}
