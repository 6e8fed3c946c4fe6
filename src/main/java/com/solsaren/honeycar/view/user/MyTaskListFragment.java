/*
 * Shows the user's unfinished fuel-reward tasks in a pull-to-refresh list. A query is sent on
 * startup and on each pull. onSuccess parses the JSON result with Gson into a new list and
 * notifies the adapter, which reads that shared field on every call. A click on a row chooses by
 * the task's target type: type 4 opens a share dialog, and types 0 to 3 push a guide fragment onto
 * the back stack, but only when the host is MainActivity.
 */
package com.solsaren.honeycar.view.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.Task;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.util.OnekeyShareUtil;
import com.solsaren.honeycar.view.BaseListViewFragment;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.user.guide.AuthenticationInfoFragment;
import com.solsaren.honeycar.view.user.guide.CarInfoFragment;
import com.solsaren.honeycar.view.user.guide.UserInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class MyTaskListFragment extends BaseListViewFragment {

	private PullToRefreshListView pull_lv_business;
	private ListView lv_business;
	private MyAdapter myAdapter;
	/**
	 * Replaced, not appended to, on each successful query. The adapter always reads the current
	 * reference.
	 */
	private List<Task> list = new ArrayList<Task>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_task_list, container,
				false);
		pull_lv_business = (PullToRefreshListView) view
				.findViewById(R.id.lv_business);
		lv_business = pull_lv_business.getRefreshableView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle("返油任务");
		setBackIcon();

		// Only pull-down is enabled, although both refresh callbacks run the same query.
		pull_lv_business.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		myAdapter = new MyAdapter();

		emptyView.setEmptyInfo(R.drawable.icon_empty_task, "暂无未完成的任务");
		// The empty view stays in its loading state until onSuccess calls success().
		emptyView.loading();
		lv_business.setEmptyView(emptyView);
		lv_business.setAdapter(myAdapter);

		lv_business.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AppUtil.isFastClick(300))
					return;
			}
		});

		pull_lv_business.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				queryData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				queryData();
			}
		});

		pull_lv_business.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// One is subtracted from the clicked position before the adapter is indexed, so a
				// click at position 1 reads list element 0.
				Task task = myAdapter.getItem(position - 1);
				switch (task.getTargetType()) {
				case 4:// 推荐
					OnekeyShare oks = OnekeyShareUtil.createTextAndImgOnekeyShare(mContext,"","", "","");
					oks.show(mContext);
					break;
				default:
					// The guide fragments are added into R.id.fm_null, so navigation happens only
					// under MainActivity; in any other host these types do nothing.
					if (mContext instanceof MainActivity) {
						FragmentTransaction transaction = getFragmentManager()
								.beginTransaction();
						transaction.setCustomAnimations(R.anim.dock_right_enter,
								R.anim.dock_left_exit, R.anim.dock_left_enter,
								R.anim.dock_right_exit);
						switch (task.getTargetType()) {
						case 0:// 完善个人信息
							transaction.add(R.id.fm_null,
									new UserInfoFragment());
							transaction.addToBackStack(null);
							transaction.commit();
							break;
						case 1:// 完善车辆信息
							transaction
									.add(R.id.fm_null, new CarInfoFragment());
							transaction.addToBackStack(null);
							transaction.commit();
							break;
						// Types 2 and 3 open the same authentication fragment. A type outside 0 to
						// 4 matches no case, and its transaction is never committed.
						case 2:// 身份验证
							transaction.add(R.id.fm_null,
									new AuthenticationInfoFragment());
							transaction.addToBackStack(null);
							transaction.commit();
							break;
						case 3:
							transaction.add(R.id.fm_null,
									new AuthenticationInfoFragment());
							transaction.addToBackStack(null);
							transaction.commit();
							break;
						}
					}
					break;
				}
			}
		});

		queryData();
	}
	
	@Override
	public void refacsh() {
		
	}
	
	@Override
	public void onSuccess(int requestCode, String result) {
		emptyView.success();
		pull_lv_business.onRefreshComplete();
		Gson gson = new Gson();
		// The result must be a JSON array of Task objects, and the whole list is replaced at once.
		// onRefreshComplete runs before parsing, so the pull indicator is dismissed even if
		// parsing throws.
		list = gson.fromJson(result, new TypeToken<List<Task>>() {
		}.getType());
		myAdapter.notifyDataSetChanged();
	}

	private void queryData() {
		RequestGson request = new RequestGson();
		request.setMethod("fuel.query_task_list");
		// The request carries only its method name and no parameters, so every refresh fetches the
		// full list.
		asyncTask(request, false);
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Task getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_quyou_fanyou_head_item, null);
				viewHolder.task_name = (TextView) convertView
						.findViewById(R.id.task_name);
				viewHolder.task_fund = (TextView) convertView
						.findViewById(R.id.task_fund);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Task task = getItem(position);
			viewHolder.task_name.setText("完成" + task.getDescription());
			// Fuel is formatted through NumberUtil with 2 as its second argument.
			viewHolder.task_fund.setText(NumberUtil.format(task.getFuel(), 2));
			return convertView;
		}

		class ViewHolder {
			TextView task_name;
			TextView task_fund;
		}
	}

}
