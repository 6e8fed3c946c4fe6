/*
 * Lets the record list append, prepend, remove and count rows without knowing which of the two
 * adapters it holds.
 */
package com.ralnebex.redpacketui.adapter;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

import java.util.ArrayList;

/**
 * What the record list does with either record adapter (sent or received).
 */
public interface RecordAdapter {
    void removeItem(int position);

    void appendItem(RedPacketInfo data);

    void appendItems(ArrayList<RedPacketInfo> list);

    void prependItem(RedPacketInfo data);

    int getItemCount();
}
