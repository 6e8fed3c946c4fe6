/*
 * Shows a paged, pull-to-refresh list of IBox items fetched for one service id, and opens a detail
 * or web page when a row is tapped. onActivityCreated wires the adapter, an empty-state view and
 * the refresh listeners, then posts a delayed first load. Each load runs MyAsyncTask, which sends
 * the shared begin_id, top and serviceId fields as request parameters. onPostExecute parses the
 * reply, appends it to mlist and moves begin_id to the last item's id, so pull-up continues from
 * there while pull-down resets begin_id to 0 and rebuilds the list.
 */
package com.solsaren.honeycar.view.mainpage.business;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.GoodsBoxAdapter;
import com.solsaren.honeycar.entity.IBox;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 享受到的优惠
 *
 */
public class BusinessGotServiceFragment extends BaseFragment implements Irefacesh {
  /**
   * Stays 0 unless the factory method or the arguments bundle supplies an id.
   */
  private int serviceId = 0;
  private PullToRefreshListView listView;
  private IboxListAdapter adapter;
  /**
   * Paging cursor sent as "id": 0 asks for the first page, otherwise it holds the id of the last
   * item loaded.
   */
  private int begin_id = 0;
  /**
   * Page size sent as "top" with every request.
   */
  private final int top = 10;
  /**
   * Accumulated items across pages; after each successful load the whole list is handed to
   * adapter.replaceAll.
   */
  private List<IBox> mlist = new ArrayList<IBox>();

  /**
   * The service id is kept in a field and in the arguments, so it is restored if the system
   * recreates the fragment.
   */
  public static BusinessGotServiceFragment getInstance(int serviceid) {
    BusinessGotServiceFragment fragment = new BusinessGotServiceFragment();
    fragment.serviceId = serviceid;
    Bundle args = new Bundle();
    args.putInt("serviceId", serviceid);
    fragment.setArguments(args);
    return fragment;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (getArguments() != null) {
      // The current field value is the default, so a missing key keeps whatever the factory set.
      serviceId = getArguments().getInt("serviceId", serviceId);
    }
    View v = inflater.inflate(R.layout.activity_pulltorefresh_listview, container, false);
    listView = (PullToRefreshListView) v.findViewById(R.id.listivew);
    return v;
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    adapter = new IboxListAdapter(mContext, mlist);
    listView.setAdapter(adapter);
    // 没有数据时显示的视图
    LayoutInflater inflate = getLayoutInflater(savedInstanceState);
    View not_view = inflate.inflate(R.layout.activity_ibox_null, null);
    // The empty view is attached to the activity's content rather than this fragment's layout and
    // starts hidden; setEmptyView then lets the list show it only while the adapter has no items.
    mContext.addContentView(not_view, new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
    TextView tv_not_data = (TextView) not_view.findViewById(R.id.tv_not_data);
    tv_not_data.setText(getResources().getString(R.string.not_ticket_prompt));
    not_view.setVisibility(View.GONE);
    listView.setEmptyView(not_view);
    // 刷新设置
    listView.setMode(Mode.BOTH);
    listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting the cursor makes onPostExecute treat the reply as a first page and clear
        // mlist.
        begin_id = 0;
        new MyAsyncTask().execute();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The cursor is left as is, so the request asks for items after the last one already
        // loaded.
        new MyAsyncTask().execute();
      }
    });
    // Refreshing is triggered after a short delay so the pull-to-refresh view has been laid out;
    // the first page is then requested directly.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        listView.setRefreshing();
        begin_id = 0;
        new MyAsyncTask().execute();
      }
    }, 500);
    listView.setOnItemClickListener(new OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
            R.anim.dock_left_enter, R.anim.dock_right_exit);
        // Positions are offset by one for the header row that the pull-to-refresh list puts before
        // the adapter's items.
        IBox ibox = (IBox) adapter.getItem(position - 1);
        // Rows without a url open a native page only for type 1, which shows order details for the
        // item's dataId; other types do nothing on tap.
        if (TextUtils.isEmpty(ibox.getUrl())) {
          switch (ibox.getType()) {
            case 1:
              // 查询订单详情fragment
              fragmentTransaction.add(R.id.fm_null,
                  BusinessOrderInfoFragment.getInstance("" + ibox.getDataId()));
              // Pages are added over R.id.fm_null and put on the back stack, so Back returns to
              // this list.
              fragmentTransaction.addToBackStack(null);
              fragmentTransaction.commit();
              break;
          }
        } else {
          fragmentTransaction.add(R.id.fm_null, BaseWebViewFragment.getInstance(ibox.getUrl(), ""));
          fragmentTransaction.addToBackStack(null);
          fragmentTransaction.commit();
        }
      }
    });
  }

  @Override
  public void refacsh() {}

  @Override
  public void setTitle() {
    actionBar.setTitle("优惠券");
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first removes menu items left by earlier fragments before the base class builds its
    // own.
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * 查询优惠券信息
   *
   */
  class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {
    /**
     * On a network exception the stack trace is printed and null is returned, which onPostExecute
     * ignores apart from ending the refresh.
     */
    protected JSONObject doInBackground(String... params) {
      RequestGson requestGson = new RequestGson();
      requestGson.setMethod("ibox.query_coupon_by_service");
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("id", begin_id);
      map.put("top", top);
      map.put("serviceId", serviceId);
      requestGson.setParams(map);
      JSONObject jsonObject = null;
      try {
        jsonObject = HttpConnection.content2Http(requestGson);
      } catch (ClientProtocolException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return jsonObject;
    }

    protected void onPostExecute(JSONObject result) {
      super.onPostExecute(result);
      // Called before any checks so the refresh indicator stops even when the result is null or
      // unsuccessful.
      listView.onRefreshComplete();
      if (result != null) {
        // An empty string here leaves the list and cursor unchanged.
        String resultStr = HttpConnection.isSuccess(mContext, result);
        if (!TextUtils.isEmpty(resultStr)) {
          Gson gson = new Gson();
          List<IBox> mList = gson.fromJson(resultStr, new TypeToken<List<IBox>>() {}.getType());
          // 刷新时清空数据
          if (begin_id == 0) {
            // A first page replaces the list instead of appending, and re-enables pull-up in case
            // an earlier empty page had turned it off.
            mlist = new ArrayList<IBox>();
            listView.setMode(Mode.BOTH);
          }
          // 加载完了，显示没有更多呢
          if (mList.size() == 0) {
            // An empty page leaves only pull-down available until a first page brings items again.
            listView.setMode(Mode.PULL_FROM_START);
            Toast.makeText(mContext, "没有历史记录了", Toast.LENGTH_SHORT).show();
          }
          // 获取最后一个元素的id
          if (mList.size() > 0) {
            // For a page whose ids run 40 down to 31, begin_id becomes 31 and the next pull-up
            // sends id 31; an empty page resets it to 0.
            begin_id = mList.get(mList.size() - 1).getId();
          } else {
            begin_id = 0;
          }
          // On a first page mlist is the fresh list made above, so this adds only the new page.
          mlist.addAll(mList);
          adapter.replaceAll(mlist);
        }
      }
    };
  }

  public class IboxListAdapter extends GoodsBoxAdapter<IBox> {
    public IboxListAdapter(Activity context, List<IBox> list) {
      super(context, list);
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
      // The item is read through the fragment's adapter field, which is this same adapter once set
      // in onActivityCreated.
      IBox ibox = (IBox) adapter.getItem(position);
      RelativeLayout rlayout = holder.getView(R.id.rlayout);
      TextView tv_ibox_name = holder.getView(R.id.tv_ibox_name);
      TextView tv_buy_time = holder.getView(R.id.tv_buy_time);
      TextView tv_surplus_time = holder.getView(R.id.tv_surplus_time);
      TextView tv_buy_value = holder.getView(R.id.tv_buy_value);
      TextView tv_shop = holder.getView(R.id.tv_shop);
      TextView tv_instructions = holder.getView(R.id.tv_instructions);
      // 按类型设置背景和文字颜色
      switch (ibox.getType()) {
        // Types other than 1, 2 and 3 leave the row's background and text colours unchanged.
        case 1:
          rlayout.setBackground(getResources().getDrawable(R.drawable.voucher_cyan));
          tv_shop.setTextColor(getResources().getColor(R.color.dbae5));
          tv_instructions.setTextColor(getResources().getColor(R.color.dbae5));
          break;
        case 2:
          rlayout.setBackground(getResources().getDrawable(R.drawable.voucher_orange));
          tv_shop.setTextColor(getResources().getColor(R.color.subject));
          tv_instructions.setTextColor(getResources().getColor(R.color.subject));
          break;
        case 3:
          rlayout.setBackground(getResources().getDrawable(R.drawable.voucher_green));
          tv_shop.setTextColor(getResources().getColor(R.color.aed03d));
          tv_instructions.setTextColor(getResources().getColor(R.color.aed03d));
          break;
      }
      // 获取订单的名称，购买时间，过期时间,抵值面额
      String buyTime = FormatUtil.longToString(ibox.getCreateTime(), "yyyy-MM-dd  HH:mm");
      tv_ibox_name.setText(ibox.getName());
      tv_buy_time.setText(buyTime);
      String expireAtTime = FormatUtil.longToString(ibox.getExpireTime(), "yyyy-MM-dd  HH:mm");
      tv_surplus_time.setText(expireAtTime);
      // Integer division drops any remainder, so a par value of 1550 shows as "15".
      tv_buy_value.setText(ibox.getParValue() / 100 + "");
      tv_shop.setText(ibox.getUsedShopName());
      tv_instructions.setText(ibox.getIntroduction());
      // The views filled above come from the holder; the row view itself is returned as it was
      // passed in.
      return convertView;
    }
  }
}
