/*
 * Shows the user's blacklisted friends in a pull-to-refresh list and lets the user remove an
 * entry. FinishRefresh runs the im.query_black_list request off the main thread. It parses the
 * returned string with Gson into FriendSummary objects and replaces the friends list that the
 * adapter reads from. refacsh starts that load only while the list is empty, and both pull
 * handlers reload the whole list. Each row's remove button asks for confirmation, sends
 * im.del_from_black_list with that friend's account id, and on success drops the row locally
 * without reloading.
 */
package com.solsaren.honeycar.view.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.FriendSummary;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.view.BaseListViewFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class FriendBlackListFragment extends BaseListViewFragment implements View.OnClickListener {


    private PullToRefreshListView pullToRefreshListView;
    private ListView lv_haoyou_main;
    private ListAdapter adapter;

    /**
     * A successful load assigns a new list here instead of refilling this one. The adapter reads
     * this field on every call, so notifyDataSetChanged is enough to show the new data.
     */
    private List<FriendSummary> friends = new ArrayList<FriendSummary>();

    /**
     * Built in onActivityCreated and used by getView. Failed loads show the error icon, and images
     * are cached in memory and on disk. RGB_565 stores two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_friend_black_list,
                container, false);
        pullToRefreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.lv_haoyou_main);

        // The wrapper handles the pull gesture, while the adapter and empty view go on the inner
        // ListView it returns.
        lv_haoyou_main = pullToRefreshListView.getRefreshableView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("好友");
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_user_error).cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        adapter = new ListAdapter();
        emptyView.setEmptyInfo(R.drawable.icon_empty_friend, "没有信息", false);
        // ListView shows this view whenever the adapter reports zero rows, including before the
        // first load finishes.
        lv_haoyou_main.setEmptyView(emptyView);
        lv_haoyou_main.setAdapter(adapter);
        // Only the pull-from-start gesture is enabled, but both handlers run the same full reload.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        new FinishRefresh().execute();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        new FinishRefresh().execute();
                    }
                });
    }

    @Override
    public void refacsh() {
        // Loads only when nothing is listed yet, so coming back to a filled list does not refetch.
        // The null check covers calls made before onActivityCreated creates the adapter.
        if (adapter != null && adapter.getCount() == 0) {
            new FinishRefresh().execute();
        }
    }

    @Override
    public void onSuccess(int requestId, String result) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {
    }


    private class FinishRefresh extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The empty view's loading state is shown only for a first load; when rows already
            // exist, they stay visible during the reload.
            if (adapter.getCount() == 0) {
                emptyView.loading();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            RequestGson requestGson = new RequestGson();
            requestGson.setMethod("im.query_black_list");
            try {
                // Network errors are printed and turned into a null result, which onPostExecute
                // ignores without telling the user.
                return HttpConnection.content2Http(requestGson);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Ends the pull animation and the empty view's loading state whatever the outcome, so
            // neither stays stuck after a failure.
            pullToRefreshListView.onRefreshComplete();
            emptyView.success();
            if (result != null) {
                String resultStr = HttpConnection.isSuccess(mContext, result);
                // An empty string only redraws the current rows, a null string changes nothing,
                // and any other string is parsed as the new list.
                if ("".equals(resultStr)) {
                    adapter.notifyDataSetChanged();
                } else {
                    if (resultStr != null) {
                        Gson gson = new Gson();
                        // Parsed as a JSON array of FriendSummary, and the result replaces friends
                        // entirely, for example a two-element array yields a two-row list.
                        friends = gson.fromJson(resultStr, new TypeToken<List<FriendSummary>>() {
                        }.getType());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public FriendSummary getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across reloads or
            // removals.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated and their views looked up once; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_friend_black_item, null);
                viewHolder = new ViewHolder();
                viewHolder.friend_screenName = (TextView) convertView.findViewById(R.id.friend_screenName);
                viewHolder.img_user = (ImageView) convertView.findViewById(R.id.img_firends_main_item_user);
                viewHolder.friend_move_out = (TextView) convertView.findViewById(R.id.friend_move_out);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Captured as final so the click handler and the removal task act on the row that was
            // bound here.
            final FriendSummary fs = getItem(position);

            if (fs.getScreenName() != null) {
                viewHolder.friend_screenName.setText(fs.getScreenName());
            } else {
                // A null name is cleared explicitly so a recycled row does not keep the previous
                // friend's name.
                viewHolder.friend_screenName.setText("");
            }
            ImageLoader.getInstance().displayImage(fs.getAvatar(), viewHolder.img_user, options);
            // The listener is replaced on every bind, so a recycled view always acts on its
            // current position.
            viewHolder.friend_move_out.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the confirmation only when AppUtil.isFastClick(300) returns false.
                    if (!AppUtil.isFastClick(300)) {
                        new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground)
                                .setMessage("您是否确定从黑名单中移除好友" + fs.getScreenName()).
                                setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        new AsyncTask<String, Integer, JSONObject>() {
                                            @Override
                                            protected void onPreExecute() {
                                                // The loading dialog covers the request and is
                                                // hidden first thing in onPostExecute, whatever the
                                                // result.
                                                DialogUtil.showLoadingProgressDialog(mContext, false);
                                                super.onPreExecute();
                                            }

                                            @Override
                                            protected JSONObject doInBackground(String... params) {
                                                RequestGson requestGson = new RequestGson();
                                                requestGson.setMethod("im.del_from_black_list");
                                                Map<String, String> map = new HashMap<String, String>();
                                                // Sends the account id as text under the "id" key;
                                                // concatenating with the empty string turns the id
                                                // into a string.
                                                map.put("id", fs.getAccountId() + "");
                                                requestGson.setParams(map);
                                                try {
                                                    return HttpConnection.content2Http(requestGson);
                                                } catch (ClientProtocolException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                return null;
                                            }

                                            @Override
                                            protected void onPostExecute(JSONObject jsonObject) {
                                                DialogUtil.hideLoadingProgressDialog();
                                                super.onPostExecute(jsonObject);
                                                // A null result means doInBackground caught a
                                                // network exception.
                                                if (jsonObject == null) {
                                                    Toast.makeText(mContext, "服务器繁忙", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    String resultStr = HttpConnection.isSuccess(mContext, jsonObject);
                                                    // The removal is applied when isSuccess returns
                                                    // anything other than the empty string.
                                                    if (!"".equals(resultStr)) {
                                                        Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                                                        // Removes locally by the position captured at bind
                                                        // time instead of reloading the blacklist from the
                                                        // server.
                                                        friends.remove(position);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        }.execute();
                                    }
                                }).setNeutralButton("取消", null).show();
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so getView does not repeat findViewById on recycled rows.
         */
        class ViewHolder {
            public TextView friend_screenName, friend_move_out;
            public ImageView img_user;
        }
    }
}
