/*
 * Shows a paged list of red packet records in a RecyclerView, and the "record_type" argument picks
 * the adapter (0 for sent, anything else for received). initView builds the list, attaches
 * RecordScrollListener, creates a RecordListPresenter and requests the first page. The presenter
 * answers through refreshListData, addMoreListData or onLoadError. The paging fields are shared
 * with RecordScrollListener and RetryClickListener, which change them directly. The callbacks cast
 * the host to RPRecordActivity, so only that activity can host this fragment.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.RecordCallback;
import com.ralnebex.redpacketsdk.presenter.impl.RecordListPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.ReceivedRecordAdapter;
import com.ralnebex.redpacketui.adapter.RecordAdapter;
import com.ralnebex.redpacketui.adapter.SendRecordAdapter;
import com.ralnebex.redpacketui.recyclerview.widget.LinearLayoutManager;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;
import com.ralnebex.redpacketui.utils.PageCountUtil;

import java.util.ArrayList;

/**
 * 发送记录界面 (or, by its type, the received records)
 */
public class RecordFragment extends BaseFragment2 implements RecordCallback {

    /**
     * Offset of the next request. The scroll listener moves it forward 12 per page, and every
     * successful load overwrites it with the PageInfo offset.
     */
    int offset = 0;
    /**
     * Page length sent with each request, replaced by pageInfo.length after each successful load.
     */
    int limit = 12;
    /**
     * 1-based number of the last page requested; the scroll listener loads more only while it is
     * below totalCount.
     */
    int pageIndex = 1;
    /**
     * Holds what PageCountUtil.getPageCount returns for total.totalCount, and it serves as the
     * page limit compared with pageIndex.
     */
    int totalCount = 0;
    private String userName;
    private String userAvatar;
    LinearLayoutManager layoutManager;
    RecordAdapter adapter;
    /**
     * True while a footer item of itemType 2 sits at the end of the adapter waiting for a page. It
     * blocks further scroll loads and tells the callbacks to remove the footer.
     */
    boolean loadingMore;
    RecordListPresenter presenter;

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    public static RecordFragment newInstance(String userName, String userAvatar) {
        return newInstance(userName, userAvatar, 0);
    }

    /**
     * type 0 lists the packets sent, 1 the packets received.
     */
    public static RecordFragment newInstance(String userName, String userAvatar, int type) {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        args.putInt("record_type", type);
        args.putString("user_name", userName);
        args.putString("user_avatar", userAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = getArguments().getString("user_name");
            userAvatar = getArguments().getString("user_avatar");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_record_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        RecyclerView recordList = (RecyclerView) view.findViewById(R.id.record_list);
        recordList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        // Without arguments the type falls back to 0, the sent list.
        int type = getArguments() == null ? 0 : getArguments().getInt("record_type");
        adapter = type == 0 ? new SendRecordAdapter(context, userName, userAvatar) : new ReceivedRecordAdapter(context, userName, userAvatar);
        recordList.setLayoutManager(layoutManager);
        recordList.addOnScrollListener(new RecordScrollListener(this));
        recordList.setAdapter((RecyclerView.Adapter) adapter);
        presenter = new RecordListPresenter(context, this, type);
        // The first load passes 20, scroll loads pass 30 and a retry passes 20 again.
        presenter.loadListData(20, offset, limit);
        showLoadingDialog();
    }

    @Override
    public void onLoadError(String errorCode, String errorMsg) {
        hideLoadingDialog();
        ((RPRecordActivity) getActivity()).onLoadFinished();
        // A failed page load removes the footer and undoes the scroll listener's pageIndex and
        // offset advance, so the next scroll asks for the same page again.
        if (loadingMore) {
            adapter.removeItem(adapter.getItemCount() - 1);
            pageIndex--;
            offset = offset - 12;
            loadingMore = false;
        }
        // Error code "20" shows the full error view with a retry button, plus a toast only for the
        // no-network message. Any other code just toasts a non-empty message.
        if (errorCode.equals(String.valueOf(20))) {
            toggleShowError(true, "", new RetryClickListener(this));
            if(TextUtils.equals(getString(R.string.error_not_net_connect),errorMsg)) {
                showToastMsg(errorMsg);
            }
        }else if (!TextUtils.isEmpty(errorMsg)) {
            showToastMsg(errorMsg);
        }
    }

    @Override
    public void refreshListData(ArrayList<RedPacketInfo> moneyInfoList, RedPacketInfo total, PageInfo pageInfo) {
        hideLoadingDialog();
        ((RPRecordActivity) getActivity()).onLoadFinished();
        // The total record becomes the first row, ahead of the page items, and also supplies the
        // page count below.
        adapter.prependItem(total);
        adapter.appendItems(moneyInfoList);
        limit = pageInfo.length;
        offset = pageInfo.offset;
        totalCount = PageCountUtil.getInstance().getPageCount(total.totalCount);
    }

    @Override
    public void addMoreListData(ArrayList<RedPacketInfo> moneyInfoList, PageInfo pageInfo) {
        limit = pageInfo.length;
        offset = pageInfo.offset;
        // If a footer was added, it is removed first so the new items follow the last real row.
        if (!loadingMore) {
            adapter.appendItems(moneyInfoList);
        } else {
            adapter.removeItem(adapter.getItemCount() - 1);
            adapter.appendItems(moneyInfoList);
        }
        loadingMore = false;
    }

}
