/*
 * Lists oil card orders in pages of ten, using "order.query_list" with type 1 and status 11, and
 * opens an order's web page on tap. The cursor begin_id, the row list mlist and the pull mode are
 * shared by the refresh callbacks and MyAsyncTask. Each pull builds a request from the current
 * cursor, runs it off the UI thread, then merges the parsed orders and advances or resets the
 * cursor.
 */
package com.solsaren.honeycar.view.user.myorder;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.OilCardOrderAdapter;
import com.solsaren.honeycar.entity.OrderInfo;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.widget.EmptyView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class AlreadyRechargeOilCardFragment extends BaseFragment implements Irefacesh {
    private PullToRefreshListView lv_config_mymsg_box;

    private OilCardOrderAdapter adapter;
    private EmptyView emptyView;

    /**
     * Holds 0 for a first-page request, or the id of the last loaded order so that the next page
     * starts after it.
     */
    private int begin_id = 0;
    private final int top = 10;

    /**
     * Handed to the adapter at creation and again after each load, because a first-page result
     * replaces it with a new list.
     */
    private List<OrderInfo> mlist = new ArrayList<OrderInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_pulltorefresh_listview, container, false);
        lv_config_mymsg_box = (PullToRefreshListView) v.findViewById(R.id.listivew);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv_config_mymsg_box.setMode(Mode.BOTH);

        lv_config_mymsg_box.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With the cursor at 0, the task requests the newest page and onPostExecute starts
                // a fresh list instead of appending.
                begin_id = 0;
                new MyAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The cursor left by the previous load is sent unchanged, giving the next page.
                new MyAsyncTask().execute();
            }
        });

        emptyView = new EmptyView(mContext);
        emptyView.setEmptyInfo(R.drawable.icon_empty_order, "暂无订单记录");
        lv_config_mymsg_box.setEmptyView(emptyView);

        adapter = new OilCardOrderAdapter(mContext, mlist);
        lv_config_mymsg_box.setAdapter(adapter);
        // The first load shows the spinner through setRefreshing and then requests the first page
        // directly, from cursor 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lv_config_mymsg_box.setRefreshing();
                begin_id = 0;
                new MyAsyncTask().execute();
            }
        }, 500); // 延时500毫秒后自动刷新
        lv_config_mymsg_box.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                // Position includes the list's header row, hence the offset of one when reading
                // mlist.
                OrderInfo info = mlist.get(position - 1);
                // Rows with an empty URL are ignored and no fragment is added.
                if (!TextUtils.isEmpty(info.getUrl())) {
                    fragmentTransaction.add(R.id.fm_null, BaseWebViewFragment.getInstance(info.getUrl(), ""));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
    }

    @Override
    public void setTitle() {

    }

    class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An empty adapter gets the loading indicator; a list that already has rows keeps
            // showing them during the request.
            if (adapter.getCount() == 0) {
                emptyView.loading();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            RequestGson requestGson = new RequestGson();
            requestGson.setMethod("order.query_list");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", begin_id);
            map.put("top", top);
            map.put("type", 1);
            // The filter sent is type 1 with status 11; paging comes only from id and top.
            map.put("status", 11);
            requestGson.setParams(map);
            try {
                return HttpConnection.content2Http(requestGson);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Failed calls return null, which leaves the rows and the cursor untouched.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The indicator and spinner are cleared before the result is checked, so they also
            // stop when nothing came back.
            emptyView.success();
            lv_config_mymsg_box.onRefreshComplete();
            if (result != null) {
                String resultStr = HttpConnection.isSuccess(mContext, result);
                if (!TextUtils.isEmpty(resultStr)) {
                    Gson gson = new Gson();
                    List<OrderInfo> mList = gson.fromJson(resultStr, new TypeToken<List<OrderInfo>>() {
                    }.getType());
                    // A first-page answer drops the old rows and re-enables loading more.
                    if (begin_id == 0) {
                        mlist = new ArrayList<OrderInfo>();
                        lv_config_mymsg_box.setMode(Mode.BOTH);
                    }
                    // No orders in the page: pull-up is disabled so later pulls can only refresh
                    // from the start.
                    if (mList.size() == 0) {
                        lv_config_mymsg_box.onRefreshComplete();
                        lv_config_mymsg_box.setMode(Mode.PULL_FROM_START);
                    }
                    mlist.addAll(mList);
                    if (mList.size() > 0) {
                        // Example: loading ten orders whose last id is 42 sets the cursor to 42;
                        // if the following page is empty the cursor returns to 0.
                        begin_id = mlist.get(mlist.size() - 1).getId();
                    } else {
                        begin_id = 0;
                    }
                    adapter.setList(mlist);
                    adapter.notifyDataSetChanged();
                }

            }
        }

    }

    @Override
    public void refacsh() {

    }

}
