/*
 * Turns text into space-separated pinyin without tones, one character at a time, through one
 * shared pinyin4j format. Characters that have no reading are copied as they are, and null or
 * empty input gets a placeholder.
 */
package com.ralnebex.redpacketui.sort;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of a nickname without tone marks (e.g. "张三" gives "zhang san"), for sorting by letter.
 * pinyin4j does it on every Android version the manifest allows (android.icu's Transliterator
 * needs API 29).
 */
public class PinyinHelper {

    private static PinyinHelper instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
            // The tone type is set once, when the shared instance is made; getPinyin only reads
            // the format and never changes it.
            instance.format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        }
        return instance;
    }

    public String getPinyin(String text) {
        if (text == null || text.isEmpty()) {
            // Null or empty text yields "#" rather than an empty string.
            return "#";
        }
        StringBuilder pinyin = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // WITHOUT_TONE goes with every v and case type
            }
            // Characters with no reading, such as Latin letters or digits, are copied unchanged.
            // For example, "A张" gives "A", then " zhang " after the Chinese character, and "A
            // zhang" after the final trim.
            if (readings == null || readings.length == 0) {
                pinyin.append(c);
            } else {
                // Only the first reading of a character with several readings is used. A space
                // goes before it unless the text already ends in one, and one always goes after
                // it, which is why the result is trimmed.
                pinyin.append(pinyin.length() > 0 && pinyin.charAt(pinyin.length() - 1) != ' ' ? " " : "")
                        .append(readings[0]).append(' ');
            }
        }
        return pinyin.toString().trim();
    }
}
