/*
 * Shows a paged, pull-to-refresh history of fund changes grouped by day, plus a fund total and
 * income and expense figures. Each pull calls queryOilHistory with begin_id, which sends a
 * fuel.query_history request for up to top (10) records through asyncTask; the reply arrives in
 * onSuccess. onSuccess replaces or extends list, mirrors new records into OilHistoryDBHelper,
 * moves begin_id to the last record's id and expands every group. MyExpandableListAdapter reads
 * list directly, so list is the state shared between the request cycle and the day groups and
 * entry rows on screen.
 */
package com.solsaren.honeycar.view.mainpage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.OilHistoryDBHelper;
import com.solsaren.honeycar.entity.DayDetail;
import com.solsaren.honeycar.entity.Fuel;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.RequestPage;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.activity.ScanCodeActivity;
import com.solsaren.honeycar.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OilHistoryFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    private TextView config_oilhistory_fund;
    private PullToRefreshExpandableListView lv_config_oilhistory;
    private TextView user_income;
    private TextView user_expenses;
    /**
     * Paging cursor: 0 means start from the newest page; after each reply it becomes the id of the
     * last loaded day, and the next pull-up sends it to fetch the page after that.
     */
    private int begin_id = 0;
    /**
     * Page size sent with every request.
     */
    private final int top = 10;

    private TextView config_oilhistory_select_pay;
    /**
     * Day groups shown by the adapter, each DayDetail carrying its own detail list as the
     * children. It is replaced on a first page and appended to on later pages.
     */
    private List<DayDetail> list = new ArrayList<DayDetail>();
    private MyExpandableListAdapter mAdapter = new MyExpandableListAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.activity_config_oilhistory, container, false);
        lv_config_oilhistory = (PullToRefreshExpandableListView) rootView.findViewById(R.id.lv_config_oilhistory);
        config_oilhistory_fund = (TextView) rootView.findViewById(R.id.config_oilhistory_fund);
        user_income = (TextView) rootView.findViewById(R.id.user_income);
        user_expenses = (TextView) rootView.findViewById(R.id.user_expenses);
        config_oilhistory_select_pay = (TextView) rootView
                .findViewById(R.id.config_oilhistory_select_pay);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("车蜜基金");
        setBackIcon();

        // BOTH enables pull-down (reload from the start) and pull-up (next page); onSuccess
        // narrows this to PULL_FROM_START once a page comes back empty.
        lv_config_oilhistory.setMode(PullToRefreshBase.Mode.BOTH);
        lv_config_oilhistory.getRefreshableView().setOnChildClickListener(this);
        // Group clicks are consumed by onGroupClick, so groups stay open the way onSuccess expands
        // them.
        lv_config_oilhistory.getRefreshableView().setOnGroupClickListener(this);
        lv_config_oilhistory.getRefreshableView().setAdapter(mAdapter);

        lv_config_oilhistory
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {


                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ExpandableListView> refreshView) {
                        // Resetting the cursor makes onSuccess treat the reply as a first page and
                        // discard the old list and stored rows.
                        begin_id = 0;
                        queryOilHistory(begin_id);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ExpandableListView> refreshView) {

                        // Pull-up reuses the cursor left by the previous onSuccess, so it
                        // continues after the last loaded day.
                        queryOilHistory(begin_id);
                    }

                });
        config_oilhistory_select_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scan screen is started through mContext, and only when it is a MainActivity,
                // with request code 11, so the result goes back to that activity and not to this
                // fragment.
                if (mContext instanceof MainActivity) {
                    Intent intent = new Intent(mContext, ScanCodeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivityForResult(intent, 11);
                }
            }
        });
        // The first load is delayed by 700 ms after the activity is created.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // setRefreshing only shows the refreshing header: the PullToRefresh library built
                // with the app calls no listener for it, so the first load (begin_id 0) is asked here.
                lv_config_oilhistory.setRefreshing();
                queryOilHistory(begin_id);
            }
        }, 700);
    }


    /**
     * The parameter shadows the field. onSuccess reads the field begin_id, not this argument, to
     * decide whether a reply is a first page.
     */
    private void queryOilHistory(int begin_id) {
        RequestGson requestGson = new RequestGson();
        requestGson.setMethod("fuel.query_history");
        RequestPage page = new RequestPage(begin_id, top);
        requestGson.setParams(page);

        asyncTask(requestGson, false);
    }


    @Override
    public void refacsh() {

    }


    @Override
    public void onSuccess(int requestId, String result) {
        // The spinner is stopped first, so it also ends when parsing below throws.
        lv_config_oilhistory.onRefreshComplete();

        try {
            JSONObject jsonObject = new JSONObject(result);

            Gson gson = new Gson();

            // summary is optional; when it is absent the fund text keeps its previous value.
            JSONObject fuel_jsonObject = jsonObject.optJSONObject("summary");
            if (fuel_jsonObject != null) {
                Fuel fuel = gson.fromJson(fuel_jsonObject.toString(),
                        Fuel.class);
                config_oilhistory_fund.setText(NumberUtil.format(fuel.getFund(), 2));
            }
            // dayList is required: getJSONArray throws JSONException when it is missing, which
            // skips everything below and leaves list and the cursor unchanged.
            List<DayDetail> mList = gson.fromJson(jsonObject
                    .getJSONArray("dayList").toString(),
                    new TypeToken<List<DayDetail>>() {
                    }.getType());

            // A cursor still at 0 means this reply answers a first-page request (pull-down or the
            // first load), so the list and the local copy are reset and paging in both directions
            // is turned back on.
            if (begin_id == 0) {
                list = new ArrayList<DayDetail>();
                OilHistoryDBHelper.clearAll(mContext);
                lv_config_oilhistory.setMode(PullToRefreshBase.Mode.BOTH);
            }
            // An empty page ends paging: pull-up is switched off, a message is shown and an empty
            // view is set, which the list displays when it has no groups.
            if (mList.size() == 0) {
                lv_config_oilhistory.onRefreshComplete();
                lv_config_oilhistory.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                DialogUtil.showMsg(mContext, "没有历史记录了");

                EmptyView emptyView = new EmptyView(mContext);
                emptyView.setEmptyInfo(R.drawable.icon_empty_order, "无历史记录", false);
                lv_config_oilhistory.setEmptyView(emptyView);
            }
            if (mList.size() > 0) {
                // Only non-empty pages are written to the local store; after a first page it holds
                // just the records received since the reset.
                OilHistoryDBHelper.addOilHistory(mContext, mList);
            }
            list.addAll(mList);

            if (list.size() > 0) {
                // The cursor becomes the id of the last day loaded. For example, if the newest
                // page ends with a day whose id is 37, the next pull-up sends 37. If the list is
                // still empty, the cursor stays 0, so the next pull also loads from the start.
                begin_id = list.get(list.size() - 1).getId();
            } else {
                begin_id = 0;
            }
            // Income and expenses are refreshed on every reply but come from stored user info, not
            // from this response.
            setStateInfo();
            mAdapter.notifyDataSetChanged();

            // Every group is expanded after each load because group clicks are blocked and cannot
            // open them. From API 14 the overload with the animate flag set to false is used.
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    lv_config_oilhistory.getRefreshableView().expandGroup(i,
                            false);
                } else {
                    lv_config_oilhistory.getRefreshableView()
                            .expandGroup(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setStateInfo() {
        // 0.0 is passed as the fallback for each stored figure.
        user_income.setText(NumberUtil.format(SPUtil.getUserinfo(
                mContext, "income", 0.0F), 2));
        user_expenses.setText(NumberUtil.format(SPUtil.getUserinfo(mContext,
                "expenses", 0.0F), 2));
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Returning true consumes the click, so tapping a day header neither collapses nor expands
        // it.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Returning false leaves child clicks to the list's default handling.
        return false;
    }

    public class MyExpandableListAdapter extends BaseExpandableListAdapter {


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).getDetailList()
                    .get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // A child's id is its position within its group.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group's child count is the size of its day's detail list.
            return list.get(groupPosition).getDetailList().size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            HolderView holderView;

            // View-holder reuse: the four child views are looked up once for each inflated row and
            // cached in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.activity_config_oilhistory_item_item, null);
                holderView = new HolderView();
                holderView.config_oilhistory_item_info_time = (TextView) convertView
                        .findViewById(R.id.config_oilhistory_item_info_time);
                holderView.config_oilhistory_item_info_desc = (TextView) convertView
                        .findViewById(R.id.config_oilhistory_item_info_desc);
                holderView.config_oilhistory_item_info_fuel = (TextView) convertView
                        .findViewById(R.id.config_oilhistory_item_info_fuel);
                holderView.layout_light = (LinearLayout) convertView
                        .findViewById(R.id.layout_light);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();

            }

            // This is the same detail getChild returns, read straight from list.
            DayDetail.Detail detail = list.get(groupPosition)
                    .getDetailList().get(childPosition);

            // Only the time of day is shown here; the date is on the group header.
            holderView.config_oilhistory_item_info_time
                    .setText(FormatUtil.longToString(detail.getTime(),
                            "HH:mm"));
            holderView.config_oilhistory_item_info_desc
                    .setText(detail.getDesc());

            String num_str = NumberUtil.format(detail.getFuel(), 2);
            // Zero or positive amounts get a leading "+" and green text, so a fuel value of 0
            // counts as a gain. Negative amounts keep the minus sign from formatting and are red.
            if (detail.getFuel() >= 0) {
                holderView.config_oilhistory_item_info_fuel.setText("+"
                        + num_str);
                holderView.config_oilhistory_item_info_fuel
                        .setTextColor(mContext.getResources().getColor(
                                R.color.green));
            } else {
                holderView.config_oilhistory_item_info_fuel.setText(num_str);
                holderView.config_oilhistory_item_info_fuel
                        .setTextColor(mContext.getResources().getColor(
                                R.color.red));
            }

            // 每组最后一条不显示分隔线
            if (childPosition == list.get(groupPosition).getDetailList()
                    .size() - 1) {
                // Visibility is set in both branches because a recycled row may still carry the
                // hidden state from its previous position.
                holderView.layout_light.setVisibility(View.GONE);
            } else {
                holderView.layout_light.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.activity_config_oilhistory_item, null);
            }
            // Group views are not cached in a holder; configGroupView looks up its TextViews on
            // every bind.
            configGroupView(convertView, groupPosition);
            return convertView;
        }

        public void configGroupView(View convertView, int groupPosition) {
            DayDetail d = list.get(groupPosition);

            TextView config_oilhistory_item_time = (TextView) convertView
                    .findViewById(R.id.config_oilhistory_item_time);
            config_oilhistory_item_time.setText(FormatUtil.longToString(
                    d.getDate(), "yyyy年MM月dd日"));

            TextView config_oilhistory_item_fund = (TextView) convertView
                    .findViewById(R.id.config_oilhistory_item_fund);

            String num = NumberUtil.format(d.getFund(), 2);
            // For positive values the text is rebuilt from the parsed double, so it follows Java's
            // double string form. If the formatted text were 3.50, the shown text would be +3.5.
            // Zero and negative values keep the formatted string.
            double d_num = Double.parseDouble(num);
            if (d_num > 0) {
                num = "+" + d_num;
            }

            config_oilhistory_item_fund.setText(num);

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        class HolderView {
            public LinearLayout layout_light;
            public TextView config_oilhistory_item_info_time;
            public TextView config_oilhistory_item_info_desc;
            public TextView config_oilhistory_item_info_fuel;
        }

    }

}
