/*
 * Shows the user's order history as a paged list with pull-down to reload and pull-up to load
 * more. Both gestures and the delayed first load go through queryOrderHistory, which sends the
 * "order.query_history" request with the current id cursor. onSuccess parses the reply, replaces
 * or extends mlist and moves the cursor to the last order's id. The pull mode is adjusted along
 * the way, so pull-up stays off once an empty page arrives until a fresh first page restores it.
 */
package com.solsaren.honeycar.view.user.myorder;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.MyOrderAdapter;
import com.solsaren.honeycar.entity.MyOrder;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrdersFragment extends BaseFragment {

    private PullToRefreshListView lv_config_mymsg_box;
    /**
     * Paging cursor read by onSuccess and sent as the "id" parameter. 0 means the first page;
     * otherwise it holds the id of the last order received, so the next pull-up continues after
     * it.
     */
    private int begin_id = 0;
    /**
     * Page size, sent as the "top" parameter.
     */
    private final int top = 10;
    /**
     * Shared with the adapter: onSuccess changes this list in place and then notifies the adapter,
     * so it must never be replaced by a new list.
     */
    private List<MyOrder> mlist = new ArrayList<MyOrder>();
    private MyOrderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_my_order, container, false);
        lv_config_mymsg_box = (PullToRefreshListView) rootView.findViewById(R.id.listivew);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("我的订单");
        setBackIcon();

        lv_config_mymsg_box.setMode(PullToRefreshBase.Mode.BOTH);
        lv_config_mymsg_box.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the field before querying is what makes onSuccess treat the reply as a
                // first page and clear the old rows.
                begin_id = 0;
                queryOrderHistory(begin_id);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryOrderHistory(begin_id);
            }
        });
        adapter = new MyOrderAdapter(mContext, mlist);
        lv_config_mymsg_box.setAdapter(adapter);
        // Shows the refresh indicator 500 ms after setup and asks for the first page, whose answer
        // ends the refresh: the PullToRefresh library built with the app calls no listener for
        // setRefreshing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lv_config_mymsg_box.setRefreshing();
                queryOrderHistory(begin_id);
            }
        }, 500);

    }

    /**
     * The parameter shadows the field; this method only reads the value passed and never moves the
     * cursor.
     */
    private void queryOrderHistory(int begin_id) {
        RequestGson requestGson = new RequestGson();
        requestGson.setMethod("order.query_history");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", begin_id);
        map.put("top", top);
        map.put("status", 0);
        requestGson.setParams(map);
        asyncTask(requestGson, false);
    }

    @Override
    public void refacsh() {

    }

    @Override
    public void onSuccess(int requestId, String result) {
        lv_config_mymsg_box.onRefreshComplete();
        Gson gson = new Gson();
        // The reply is expected to be a JSON array of orders.
        List<MyOrder> list = gson.fromJson(result, new TypeToken<List<MyOrder>>() {}.getType());
        // A first page replaces the list and turns pull-up back on in case an earlier empty page
        // switched it off.
        if (begin_id == 0) {
            mlist.clear();
            lv_config_mymsg_box.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // An empty page means there is nothing more to load, so only pull-down is left enabled.
        if (list.size() == 0) {
            lv_config_mymsg_box.onRefreshComplete();
            lv_config_mymsg_box.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            Toast.makeText(mContext, "没有历史记录了", Toast.LENGTH_SHORT).show();
        }
        mlist.addAll(list);
        // For example, a page whose last order has id 57 sets the cursor to 57, and the next
        // pull-up sends id=57; an empty page resets the cursor to 0.
        if (list.size() > 0) {
            begin_id = list.get(list.size() - 1).getId();
        } else {
            begin_id = 0;
        }
        adapter.notifyDataSetChanged();
    }
}
