package com.ralnebex.redpacketui.utils;

/**
 * Number of record pages of 12 for a record count.
 */
public class PageCountUtil {

    private static final int PAGE_SIZE = 12;
    private static final PageCountUtil instance = new PageCountUtil();

    public static PageCountUtil getInstance() {
        return instance;
    }

    public int getPageCount(int total) {
        // Ceiling division: 25 records give (25 + 11) / 12 = 3 pages, 24 records give 2, and 0
        // gives 0.
        return (total + PAGE_SIZE - 1) / PAGE_SIZE;
    }
}
