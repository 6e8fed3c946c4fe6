/*
 * Shows a paged pull-to-refresh list of vouchers requested with status 3. onActivityCreated sets
 * up the list, an empty-state view and tap handling, then asks for the first page after a 500 ms
 * delay. Pull gestures and refacsh all call queryHasOverdue with the begin_id cursor. onSuccess
 * parses each reply. On a first page it also clears the stored status-"3" rows. It then saves the
 * page through GoodsBoxDBHelper, moves begin_id to the last row's id and only tells the adapter to
 * refresh; it never hands the adapter the parsed list.
 */
package com.solsaren.honeycar.view.user.goodsbox;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.BusinessVoucherAdapter;
import com.solsaren.honeycar.db.GoodsBoxDBHelper;
import com.solsaren.honeycar.entity.IBox;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.mainpage.business.BusinessOrderInfoFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  HasOverdueFragment extends BaseFragment{

	private PullToRefreshListView list_noused;
    /**
     * Paging cursor: 0 asks for the first page; otherwise it holds the id of the last row
     * received. For example, after a page ending with id 57, a pull-up sends id=57.
     */
    private int begin_id=0;//上拉，下拉标注
    //每页条数
    private final  int top=10;
    /**
     * Built with mode 3 and read by position in the tap handler; onSuccess never fills it
     * directly, only calls notifyDataSetChanged.
     */
    private BusinessVoucherAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.activity_pulltorefresh_listview, container, false);
		list_noused=(PullToRefreshListView) v.findViewById(R.id.listivew);
		return v;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	adapter=new BusinessVoucherAdapter(mContext, 3);
    	list_noused.setAdapter(adapter);
    	
    	// The empty-state view is added to the activity's content at full size, not to this
    	// fragment's layout. It starts hidden and is given to the list through setEmptyView.
    	View not_view=getLayoutInflater(savedInstanceState).inflate(R.layout.activity_ibox_null, null);
    	mContext.addContentView(not_view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
    	TextView tv_not_data=(TextView) not_view.findViewById(R.id.tv_not_data);
    	tv_not_data.setText("您还没有已过期的抵用券哦！");
    	not_view.setVisibility(View.GONE);
        list_noused.setEmptyView(not_view);
    	// BOTH allows pull-down (back to the first page) and pull-up (the page after begin_id);
    	// onSuccess narrows this to PULL_FROM_START when a page comes back empty.
    	list_noused.setMode(PullToRefreshBase.Mode.BOTH);
        list_noused.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Zeroing the cursor first makes onSuccess treat the reply as a first page and
                // clear the stored rows for this status.
                begin_id=0;
                queryHasOverdue(begin_id);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryHasOverdue(begin_id);
            }

        });
        
        // Shows the refresh indicator 500 ms after setup and asks for the first page: the
        // PullToRefresh library built with the app calls no listener for setRefreshing.
        new Handler().postDelayed(new Runnable() {
          
          @Override
          public void run() {
            list_noused.setRefreshing();
            queryHasOverdue(begin_id);
          }
        }, 500);
        
        list_noused.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // Detail screens go through the parent fragment's FragmentManager into fm_null and
			    // onto the back stack, so Back returns here; the four animations are enter, exit,
			    // pop-enter and pop-exit.
			    FragmentTransaction fragmentTransaction = getParentFragment()
                        .getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter,
                        R.anim.dock_left_exit, R.anim.dock_left_enter,
                        R.anim.dock_right_exit);
                // The list counts its refresh header as position 0, so tapping the first voucher
                // gives position 1 and adapter index 0.
                IBox ibox = (IBox) adapter.getItem(position-1);
				if (TextUtils.isEmpty(ibox.getUrl())) {// 判断是否配置的有url链接 若有则跳H5页面
                    // Without a url only type 1 opens a screen, the order detail keyed by
                    // getDataId as text; any other type leaves the transaction uncommitted, so the
                    // tap has no effect.
                    switch (ibox.getType()) {
                    case 1:
                        fragmentTransaction.add(R.id.fm_null,
                                BusinessOrderInfoFragment.getInstance(ibox
                                        .getDataId() + ""));
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;

                    default:
                        break;
                    }
                } else {
                    // A non-empty url takes precedence over the type and opens the web view
                    // fragment with an empty second argument.
                    fragmentTransaction.add(R.id.fm_null, BaseWebViewFragment
                            .getInstance(ibox.getUrl(), ""));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
			}
		});
    }
    
    /**
     * The parameter shadows the field. It is sent as "id" together with a page size of top (10)
     * and status 3.
     */
    private void queryHasOverdue(int begin_id){
        RequestGson requestGson = new RequestGson();
        requestGson.setMethod("ibox.query_list");
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("id", begin_id);
        map.put("top", top);
        map.put("status", 3);//已过期
        requestGson.setParams(map);
        asyncTask(requestGson, false);
    }
    
    @Override
    public void refacsh() {
       // Queries from the current cursor. After pages have loaded, this asks for the page after
       // the last id rather than reloading; with begin_id 0 it starts over.
       queryHasOverdue(begin_id);
    }
    
	@Override
    public void onSuccess(int requestId, String result) {
	    // Stops the refresh indicator first. requestId is not checked because this class issues
	    // only one kind of request.
	    list_noused.onRefreshComplete();
        Gson gson = new Gson();
        // The reply must be a JSON array of IBox objects.
        List<IBox> mList = gson.fromJson(result, new TypeToken<List<IBox>>() {
        }.getType());
        // begin_id is changed only below and on pull-down, so 0 here marks a first page. Old
        // status-"3" rows are dropped before new ones are saved, and pull-up is re-enabled.
        if(begin_id==0){
            list_noused.setMode(PullToRefreshBase.Mode.BOTH);
            //先清空数据库再添加数据库
            GoodsBoxDBHelper.clearAll(mContext,"3");
        }
        // An empty page ends paging: pull-up stays off until a later first page restores BOTH.
        if (mList.size() == 0) {
            list_noused.onRefreshComplete();
            list_noused.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        // A page whose last row has id 31 is stored and sets begin_id to 31 for the next pull-up.
        // An empty page resets it to 0, so the next request starts from the first page.
        if (mList.size() > 0) {
            GoodsBoxDBHelper.setGoodsBox(mContext, mList);
            begin_id = mList.get(mList.size()-1).getId();
        } else {
            begin_id = 0;
        }
        adapter.notifyDataSetChanged();
    }
	
}
