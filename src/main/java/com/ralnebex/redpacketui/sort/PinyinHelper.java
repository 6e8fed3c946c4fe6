package com.ralnebex.redpacketui.sort;

import android.icu.text.Transliterator;

/**
 * Pinyin of a nickname without tone marks (e.g. "张三" gives "zhang san"), for sorting by letter.
 */
public class PinyinHelper {

    private static PinyinHelper instance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    public String getPinyin(String text) {
        if (text == null || text.isEmpty()) {
            return "#";
        }
        return transliterator.transliterate(text);
    }
}
