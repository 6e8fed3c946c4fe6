/*
 * Shows the user's friends in an expandable list grouped by initial letter, with a side letter
 * index that jumps to a group and shows the touched letter in a popup. onActivityCreated builds
 * the adapter, wires the listeners and calls refacsh. refacsh runs FinishRefresh, which sends a
 * friend-list request and a blacklist request in one batch and tells the responses apart by
 * request id. Friend data is written to FriendsDBHelper and then read back by the adapter, which
 * rebuilds the shared sorted keys array used by both the adapter and the index listener. The
 * blacklist replaces friends_black, which child rows check to show a marker, and tapping a friend
 * pushes FriendsInfoFragment onto the parent fragment's manager.
 */
package com.solsaren.honeycar.view.friends;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.FriendsDBHelper;
import com.solsaren.honeycar.entity.FriendSummary;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.ResultGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.widget.AssortView;
import com.solsaren.honeycar.widget.EmptyView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: FriendsFragment
 * @Description: 好友列表界面
 */
public class FriendsFragment extends BaseFragment implements View.OnClickListener {
    private ExpandableListView lv_haoyou_main;
    /**
     * 右侧字幕筛选
     */
    private AssortView haoyou_main_assortview;
    /**
     * Created in onActivityCreated, so refacsh must only run after that point, because
     * FinishRefresh.onPreExecute reads it without a null check.
     */
    private ListAdapter adapter;
    private EmptyView haoyou_main_lading;

    /**
     * Sorted group initials, where index i is group position i; the adapter and the letter-index
     * listener both read it. It starts empty, and the adapter constructor does not fill it, so no
     * groups show until sort runs after a friend-list response, even if the database already holds
     * friends.
     */
    private String[] keys = new String[]{};


    /**
     * 好友黑名单
     */
    private List<FriendSummary> friends_black = new ArrayList<FriendSummary>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.activity_main_friend,
                container, false);
        lv_haoyou_main = (ExpandableListView) rootView
                .findViewById(R.id.lv_haoyou_main);
        haoyou_main_assortview = (AssortView) rootView
                .findViewById(R.id.haoyou_main_assortview);
        haoyou_main_lading = (EmptyView) rootView
                .findViewById(R.id.haoyou_main_lading);

        haoyou_main_lading.setEmptyInfo(R.drawable.icon_empty_friend, "没有好友",
                false);
        return rootView;
    }

    /**
     * Built in onActivityCreated and used by getChildView for every avatar; loading, failure and
     * empty-URI states all show the same error icon.
     */
    private DisplayImageOptions options;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Images are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
        // four for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_user_error)
                .showImageForEmptyUri(R.drawable.icon_user_error)
                .showImageOnLoading(R.drawable.icon_user_error).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();// 加载的图片配置

        // The constructor loads the database map into the adapter, but keys stays empty until sort
        // is called.
        adapter = new ListAdapter();
        lv_haoyou_main.setAdapter(adapter);
        // 让列表一直展开
        lv_haoyou_main.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true marks the click as handled, so the default expand/collapse toggle
                // never runs; groups are expanded explicitly in onPostExecute.
                return true;
            }
        });
        lv_haoyou_main.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Resolves through keys[groupPosition] to the map list, so keys and the map must
                // be in sync when the row is tapped.
                FriendSummary fs = adapter.getChild(groupPosition, childPosition);
                // Uses the parent fragment's manager, so this fragment must be nested inside
                // another fragment, or getParentFragment returns null.
                FragmentTransaction fragmentTransaction = getParentFragment()
                        .getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter,
                        R.anim.dock_left_exit, R.anim.dock_left_enter,
                        R.anim.dock_right_exit);
                fragmentTransaction.add(R.id.fm_null,
                        FriendsInfoFragment.getInstance(fs.getAccountId()));
                // Adding the transaction to the back stack lets Back remove the detail fragment
                // and show this list again.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return false;
            }
        });
        // The listener keeps its own popup state across touch events: the popup is created on the
        // first touch, its text is updated on later moves, and it is dismissed and cleared on
        // release.
        haoyou_main_assortview.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            // 弹出框
            PopupWindow popupWindow;
            // Inflated once when the listener is built and reused for every popup that is shown.
            View layoutView = LayoutInflater.from(mContext).inflate(
                    R.layout.alert_dialog_menu_layout, null);
            TextView text = (TextView) layoutView.findViewById(R.id.content);

            @Override
            public void onTouchAssortListener(String str) {
                haoyou_main_assortview.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.black20));
                // Linear search of keys for the touched letter. For example, with keys
                // {"A","C","F"} and str "C", index becomes 1 and group 1 is selected. A letter
                // with no group leaves index at -1, and the list does not move.
                int index = -1;
                if (!"↑".equals(str)) {
                    for (int i = 0; i < keys.length; i++) {
                        if (keys[i].equals(str)) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        lv_haoyou_main.setSelectedGroup(index);
                    }
                } else {
                    // The "↑" entry is not a group key, so it scrolls straight to the top instead.
                    lv_haoyou_main.setSelectionFromTop(0, 0);
                }
                // Only the first touch creates the popup, an 80×80 dp window centred on the
                // activity's decor view that does not take focus; every touch then sets its text
                // below.
                if (popupWindow != null) {
                    text.setText(str);
                } else {
                    popupWindow = new PopupWindow(layoutView, DensityUtil.dip2px(
                            mContext, 80), DensityUtil.dip2px(mContext, 80), false);
                    popupWindow.showAtLocation(mContext.getWindow().getDecorView(),
                            Gravity.CENTER, 0, 0);
                }
                text.setText(str);
            }

            @Override
            public void onTouchAssortUP() {
                if (popupWindow != null)
                    popupWindow.dismiss();
                // Cleared after dismissal so the next touch builds and shows a fresh popup.
                popupWindow = null;
                haoyou_main_assortview.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.transparent));
            }
        });

        // 刷新
        refacsh();

    }

    @Override
    public void onSuccess(int WebServiceID, String JSons) {

    }

    @Override
    public void refacsh() {
        // Each call starts a new task; id1 and id2 belong to that task, so each response is
        // matched to the requests it sent.
        new FinishRefresh().execute();
    }

    /**
     * 刷新UI
     */
    private class FinishRefresh extends AsyncTask<String, Integer, JSONArray> {
        /**
         * 获取好友列表
         */
        private int id1;
        /**
         * 获取黑名单列表
         */
        private int id2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view is shown only when no groups are displayed yet, so a refresh over
            // existing data does not cover the list.
            if (adapter.getGroupCount() == 0) {
                haoyou_main_lading.setVisibility(View.VISIBLE);
                haoyou_main_lading.loading();
            }
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            // On first load the background thread waits 500 ms before sending; an interrupt is
            // only logged and the request still goes out.
            if (adapter != null && adapter.getGroupCount() == 0) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Both requests go in one batch, and their ids are recorded so onPostExecute can match
            // the replies in whatever order the array returns them.
            List<RequestGson> list = new ArrayList<RequestGson>();


            //好友列表
            RequestGson requestGson = new RequestGson();
            requestGson.setMethod("user.query_friend_list_group_by_initial");
            id1 = requestGson.getId();
            list.add(requestGson);

            //黑名单列表
            RequestGson requestGson2 = new RequestGson();
            requestGson2.setMethod("im.query_black_list");
            id2 = requestGson2.getId();
            list.add(requestGson2);

            try {
                // On a protocol or I/O failure the error is logged and null is returned, so
                // onPostExecute parses nothing.
                return HttpConnection.content2Http(list);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray ja) {
            super.onPostExecute(ja);
            // success() is called before any parsing, whether or not the response array is null.
            haoyou_main_lading.success();
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsObject = null;
                    try {
                        // An element that cannot be read as an object leaves jsObject null and is
                        // skipped.
                        jsObject = ja.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsObject != null) {
                        Gson gson = new Gson();
                        String obj = HttpConnection.isSuccess(mContext, jsObject);
                        // optInt yields 0 when the id field is missing, so such a response is
                        // matched only if a request id is 0.
                        if (jsObject.optInt(ResultGson.ID) == id1) {
                            /**
                             * 好友列表
                             */
                            if (!TextUtils.isEmpty(obj)) {
                                if ("".equals(obj)) {
                                    // 更新列表
                                    adapter.notifyDataSetChanged();
                                    return;// 无数据可以直接return
                                }
                                if (obj != null) {
                                    // The payload is an object keyed by initial, each value a list
                                    // of friends; a TypeToken is needed because the generic map
                                    // type is erased at runtime.
                                    Map<String, List<FriendSummary>> friends = gson
                                            .fromJson(
                                                    obj,
                                                    new TypeToken<Map<String, List<FriendSummary>>>() {
                                                    }.getType());
                                    // Stored first, because sort reloads the adapter map from the
                                    // database rather than using this parsed map, so this order
                                    // decides what the list shows.
                                    FriendsDBHelper.setFriends(mContext, friends);
                                    adapter.sort();
                                    adapter.notifyDataSetChanged();
                                    // After notifyDataSetChanged, every group is expanded; on API
                                    // 14+ the two-argument overload expands without animation.
                                    for (int j = 0; j < adapter.getGroupCount(); j++) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                            lv_haoyou_main.expandGroup(j, false);
                                        } else {
                                            lv_haoyou_main.expandGroup(j);
                                        }
                                    }
                                }
                            }
                        } else if (jsObject.optInt(ResultGson.ID) == id2) {
                            /**
                             * 黑名单列表
                             */
                            if (!TextUtils.isEmpty(obj)) {
                                // Replaced only when the payload is non-empty; otherwise the
                                // previous blacklist is kept.
                                friends_black = gson.fromJson(obj,
                                        new TypeToken<List<FriendSummary>>() {
                                        }.getType());
                            }
                        }
                    }
                }
                // 判断是否从来没有数据来

                if (haoyou_main_lading.getVisibility() == View.VISIBLE) {
                    // The loading view is hidden only when at least one group exists; with no
                    // friends it stays visible after success().
                    if (adapter.getGroupCount() != 0) {
                        haoyou_main_lading.setVisibility(View.GONE);
                    }
                    haoyou_main_lading.success();
                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu before the superclass adds its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * 自定义adapter
     *
     * @ClassName: ListAdapter
     * @Description: 伪列表适配器
     */
    class ListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        /**
         * key为分组的首字母
         */
        Map<String, List<FriendSummary>> friends = new HashMap<String, List<FriendSummary>>();

        /**
         * Caches a row's child views in the view tag so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            public TextView friend_screenName;
            public ImageView img_user;
            public TextView friend_from;
            public CheckBox friend_carlicense;
            public CheckBox friend_drivinglicense;
            public CheckBox friend_bindsn;
            public ImageView iv_gender;
            public ImageView iv_black;
        }

        /**
         * getList runs before the inflater is set; neither depends on the other, and keys is not
         * built here.
         */
        public ListAdapter() {
            getList();
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * 对好友按照字母排序
         *
         * @Title: sort
         * @return: void
         */
        private void sort() {
            // 从数据库读取好友
            getList();
            // 先排序
            if (friends != null && friends.keySet().size() > 0) {
                // Map keys are copied into a fresh array and then sorted by String natural order.
                // For example, {"Z","A","#"} becomes {"#","A","Z"}, because '#' sorts below 'A'.
                keys = new String[friends.keySet().size()];
                Set<String> set = friends.keySet();
                Iterator<String> it = set.iterator();
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = it.next();
                }
                Arrays.sort(keys);
            } else {
                // A null or empty map resets keys to empty, so getGroupCount returns 0.
                keys = new String[]{};
            }
        }

        @Override
        public FriendSummary getChild(int groupPosition, int childPosition) {
            // Depends on keys and friends matching; sort rebuilds both together, and a key with no
            // list in the map would fail here.
            return getGroup(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are just positions within their group.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_friends_main_item, null);
                holder = new ViewHolder();
                holder.friend_screenName = (TextView) view
                        .findViewById(R.id.friend_screenName);
                holder.img_user = (ImageView) view
                        .findViewById(R.id.img_firends_main_item_user);
                holder.friend_drivinglicense = (CheckBox) view
                        .findViewById(R.id.friend_drivinglicense);
                holder.friend_carlicense = (CheckBox) view
                        .findViewById(R.id.friend_carlicense);
                holder.friend_bindsn = (CheckBox) view
                        .findViewById(R.id.friend_bindsn);
                holder.friend_from = (TextView) view.findViewById(R.id.friend_from);
                holder.iv_gender = (ImageView) view.findViewById(R.id.iv_gender);
                holder.iv_black = (ImageView) view.findViewById(R.id.iv_black);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            FriendSummary fs = getChild(groupPosition, childPosition);
            // A null name is written as an empty string so a recycled row does not keep the
            // previous friend's name.
            if (fs.getName() != null) {
                holder.friend_screenName.setText(fs.getName());
            } else {
                holder.friend_screenName.setText("");
            }
            // Gender 1 shows the man icon and 2 the woman icon; any other value hides it. Every
            // branch sets visibility, so recycled rows are reset.
            switch (fs.getGender()) {
                case 1:
                    holder.iv_gender.setVisibility(View.VISIBLE);
                    holder.iv_gender.setBackgroundResource(R.drawable.icon_user_man);
                    break;
                case 2:
                    holder.iv_gender.setVisibility(View.VISIBLE);
                    holder.iv_gender
                            .setBackgroundResource(R.drawable.icon_user_woman);
                    break;
                default:
                    holder.iv_gender.setVisibility(View.GONE);
                    break;
            }

            // 判断是否在好友黑名单中
            holder.iv_black.setVisibility(View.GONE);
            // The marker was reset to GONE just above, so a recycled row shows it only if this
            // friend's account id is in friends_black.
            for (int i = 0; i < friends_black.size(); i++) {
                FriendSummary f = friends_black.get(i);
                if (fs.getAccountId() == f.getAccountId()) {
                    holder.iv_black.setVisibility(View.VISIBLE);
                    break;
                }
            }
            // With these options, an empty avatar URI or a failed load shows the error icon.
            ImageLoader.getInstance().displayImage(fs.getAvatar(), holder.img_user,
                    options);
            // Every friend must carry a honor object; its three flags drive the licence and
            // binding checkboxes.
            holder.friend_drivinglicense
                    .setChecked(fs.getHonor().isDrivinglicense());
            holder.friend_carlicense.setChecked(fs.getHonor().isCarlicense());
            holder.friend_bindsn.setChecked(fs.getHonor().isBindsn());
            // Source codes 1–4 map to the four labels; any other code falls back to the same label
            // as code 1.
            switch (fs.getFrom()) {
                case 1:
                    holder.friend_from.setText("搜索添加");
                    break;
                case 2:
                    holder.friend_from.setText("通讯录好友");
                    break;
                case 3:
                    holder.friend_from.setText("QQ好友");
                    break;
                case 4:
                    holder.friend_from.setText("微博好友");
                    break;
                default:
                    holder.friend_from.setText("搜索添加");
                    break;
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count comes from the map list for keys[groupPosition], so that key must be
            // present in friends.
            return getGroup(groupPosition).size();
        }

        @Override
        public List<FriendSummary> getGroup(int groupPosition) {
            return friends.get(keys[groupPosition]);
        }

        @Override
        public int getGroupCount() {
            // The group count comes from keys, not the map, so database rows appear only after
            // sort has run.
            return keys.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            // Group headers are reused as they are; only the header text is rebound below.
            if (view == null) {
                view = inflater.inflate(R.layout.activity_friends_main_group_item,
                        null);
            }
            TextView textView = (TextView) view
                    .findViewById(R.id.main_top_money_income);
            // The header shows the initial itself.
            textView.setText(keys[groupPosition]);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * 查询数据库信息
         *
         * @Title: getList
         * @return: void
         */
        private void getList() {
            // Replaces the map reference with whatever the database helper returns, which may be
            // null; sort handles that case.
            friends = FriendsDBHelper.getFriends(mContext);
        }
    }

    // 实现接口
    @Override
    public void onClick(View v) {
    }
}
