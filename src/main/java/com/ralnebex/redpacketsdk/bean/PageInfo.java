/*
 * Paging position sent with record lists: the offset of the first item and how many items are
 * included.
 */
package com.ralnebex.redpacketsdk.bean;

/**
 * 分页信息
 */
public class PageInfo {
    public int length;
    public int offset;
}
