/*
 * Implemented by a record list. A refresh brings the list, a summary record and paging info; a
 * load-more brings only the list and paging info.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

import java.util.ArrayList;

/**
 * Record pages; errors carry the load code (20 first page, 30 more) as their code.
 */
public interface RecordCallback {
    void onLoadError(String code, String message);

    void refreshListData(ArrayList<RedPacketInfo> moneyInfoList, RedPacketInfo total, PageInfo pageInfo);

    void addMoreListData(ArrayList<RedPacketInfo> moneyInfoList, PageInfo pageInfo);
}
