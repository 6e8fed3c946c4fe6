/*
 * Requests one page of records with a GET whose path picks sent or received by the type fixed at
 * construction, and whose query carries Offset and Length. The reply is read into RecordPage, each
 * record is marked as a list row, and the result goes to refreshListData or addMoreListData
 * depending on the load code passed in.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.RecordCallback;
import com.ralnebex.redpacketsdk.request.DataRequest;

import java.util.ArrayList;

/**
 * Pages of sent (type 0) or received (type 1) records. Load code 20 is the first page, which
 * comes with the totals as the header item; 30 appends a page. Errors carry the load code.
 */
public class RecordListPresenter {

    private Context mContext;
    private RecordCallback mCallback;
    private int mType;

    public RecordListPresenter(Context context, RecordCallback callback, int type) {
        mContext = context;
        mCallback = callback;
        mType = type;
    }

    /**
     * code is final because the anonymous callback reads it when the answer arrives; any value
     * other than 20 is handled as loading more.
     */
    public void loadListData(final int code, int offset, int limit) {
        DataRequest<RecordPage> request = new DataRequest<>(mContext, RecordPage.class);
        request.setCallback(new RPValueCallback<RecordPage>() {
            @Override
            public void onSuccess(RecordPage page) {
                // A missing list becomes an empty one, so the callback never gets null.
                ArrayList<RedPacketInfo> list = page.list == null ? new ArrayList<RedPacketInfo>() : page.list;
                for (RedPacketInfo info : list) {
                    // itemType 1 marks a record row; the total is marked 0 below so an adapter can
                    // tell the header item apart.
                    info.itemType = 1;
                }
                if (code == 20) {
                    page.total.itemType = 0;
                    mCallback.refreshListData(list, page.total, page.page);
                } else {
                    mCallback.addMoreListData(list, page.page);
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                // The view learns whether a first load or a page append failed; the server's own
                // code is not passed on.
                mCallback.onLoadError(String.valueOf(code), message);
            }
        });
        // Example: type 0, offset 20, limit 10 gives a path ending
        // record/send?Offset=20&Length=10; any type other than 0 asks for received.
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/record/" + (mType == 0 ? "send" : "received")
                + "?Offset=" + offset + "&Length=" + limit);
    }

    /**
     * Gson fills these fields by name from the data object.
     */
    private static class RecordPage {
        RedPacketInfo total;
        ArrayList<RedPacketInfo> list;
        PageInfo page;
    }
}
