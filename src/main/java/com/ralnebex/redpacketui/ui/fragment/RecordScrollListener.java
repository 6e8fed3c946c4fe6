/*
 * Loads the next page of records when a mainly vertical scroll reaches the last row. It changes
 * RecordFragment's paging state directly. Before requesting, it advances pageIndex and offset by
 * one page, appends a footer item of itemType 2 and sets loadingMore. Without a network it rolls
 * all four back at once. The fragment's callbacks later remove the footer and clear loadingMore.
 */
package com.ralnebex.redpacketui.ui.fragment;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetworkChecker;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;

class RecordScrollListener extends RecyclerView.OnScrollListener {

    final RecordFragment fragment;

    RecordScrollListener(RecordFragment recordFragment) {
        fragment = recordFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!fragment.loadingMore) {
            if (fragment.layoutManager.findLastVisibleItemPosition() == fragment.adapter.getItemCount() - 1) {
                // 判断是否滚动到底部
                if (dy * dy > dx * dx) {
                    // pageIndex starts at 1, so with totalCount 3 at most two further pages are
                    // requested.
                    if (fragment.pageIndex < fragment.totalCount) {
                        fragment.pageIndex++;
                        fragment.offset = fragment.offset + 12;
                        RedPacketInfo info = new RedPacketInfo();
                        info.itemType = 2;
                        fragment.adapter.appendItem(info);
                        fragment.loadingMore = true;
                        if (NetworkChecker.isNetworkAvailable(fragment.context)) {
                            fragment.presenter.loadListData(30, fragment.offset, fragment.limit);
                        } else {
                            fragment.showToastMsg(fragment.getString(R.string.no_network_connected));
                            fragment.adapter.removeItem(fragment.adapter.getItemCount() - 1);
                            // Undoes pageIndex and offset, so the next scroll asks for the same
                            // page again.
                            fragment.pageIndex--;
                            fragment.offset = fragment.offset - 12;
                            fragment.loadingMore = false;
                        }
                    }
                }
            }
        }
    }
}
