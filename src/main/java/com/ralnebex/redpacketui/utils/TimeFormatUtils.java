/*
 * Shortens a full timestamp string to month, day, hour and minute by parsing and reformatting it,
 * with new formatters made on each call.
 */
package com.ralnebex.redpacketui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeFormatUtils {

    /**
     * "2016-07-12 10:05:00" becomes "07-12 10:05"; text in another form is returned as it is.
     */
    public static String formatTime(String date) {
        // Null returns at once and never reaches the parser.
        if (date == null) {
            return null;
        }
        try {
            // Parsing reads from the start of the text, so characters after the seconds field are
            // ignored.
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
