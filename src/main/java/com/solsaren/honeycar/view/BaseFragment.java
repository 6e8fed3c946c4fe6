package com.solsaren.honeycar.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.ResultError;
import com.solsaren.honeycar.entity.http.ResultGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类
 * <p/>
 * mContext/inflater are set on attach. toolbar is the page's own R.id.toolbar, or else the host
 * activity's shared one, which each page clears when it starts and the host hands back to the page
 * that comes on top again (showTitle()), with the items and navigation the page put there itself;
 * actionBar is the host's support action bar (may be null).
 * asyncTask sends requests off the main thread and hands each reply to onSuccess or onFail by
 * request id. The host calls refacsh() when the page becomes the one shown.
 */
public abstract class BaseFragment extends Fragment implements Irefacesh {

	/** Error sent to onFail when the server cannot be reached. */
	private static final String ERROR_NO_SERVER = "{\"code\":0,\"message\":\"服务器繁忙\"}";

	protected Activity mContext;
	protected LayoutInflater inflater;
	protected ActionBar actionBar;
	protected Toolbar toolbar;
	private String title;
	private boolean backIcon;
	/** What this page put into the shared toolbar when it started: items, their listener, navigation. */
	private List<MenuItem> ownItems;
	private Toolbar.OnMenuItemClickListener ownItemListener;
	private Drawable ownNavIcon;
	private CharSequence ownNavDescription;
	private View.OnClickListener ownNavListener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = getActivity();
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		if (view != null) {
			toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		}
		if (toolbar == null) {
			toolbar = (Toolbar) mContext.findViewById(R.id.toolbar);
			// A page (not a tab inside a page) starts from a clean shared bar.
			if (getParentFragment() == null) {
				showTitle();
			}
		}
		if (mContext instanceof AppCompatActivity) {
			actionBar = ((AppCompatActivity) mContext).getSupportActionBar();
		}
		if (actionBar != null) {
			setTitle();
		}
	}

	/** Runs after the page's onActivityCreated: keeps what the page put into the shared toolbar. */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (toolbar instanceof SharedToolbar && getParentFragment() == null) {
			ownItems = new ArrayList<MenuItem>();
			for (int i = 0; i < toolbar.getMenu().size(); i++) {
				ownItems.add(toolbar.getMenu().getItem(i));
			}
			ownItemListener = ((SharedToolbar) toolbar).itemListener;
			ownNavIcon = toolbar.getNavigationIcon();
			ownNavDescription = toolbar.getNavigationContentDescription();
			ownNavListener = ((SharedToolbar) toolbar).navListener;
		}
	}

	/**
	 * 设置ActionBar标题（旧页面覆盖）
	 */
	public void setTitle() {
	}

	/**
	 * 设置Toolbar标题
	 */
	public void setTitle(String title) {
		this.title = title;
		if (toolbar != null) {
			toolbar.setTitle(title);
		} else if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	/**
	 * 显示返回按钮，点击返回上一页
	 */
	public void setBackIcon() {
		backIcon = true;
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
			toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.onBackPressed();
				}
			});
		} else if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * 显示本页的标题与返回按钮（清掉别的页面留下的菜单，放回本页自己的），页面回到最上面时由宿主调用
	 */
	public void showTitle() {
		if (toolbar == null) {
			return;
		}
		toolbar.getMenu().clear();
		toolbar.setOnMenuItemClickListener(null);
		toolbar.setTitle(title);
		if (actionBar != null) {
			setTitle();
		}
		if (backIcon) {
			setBackIcon();
		} else {
			toolbar.setNavigationIcon(null);
		}
		if (ownItems != null) {
			for (int i = 0; i < ownItems.size(); i++) {
				MenuItemImpl item = (MenuItemImpl) ownItems.get(i);
				ownItems.set(i, toolbar.getMenu().add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle())
						.setIcon(item.getIcon()).setVisible(item.isVisible()).setShowAsActionFlags(item.requiresActionButton()
								? MenuItem.SHOW_AS_ACTION_ALWAYS : item.requestsActionButton()
								? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER));
			}
			toolbar.setOnMenuItemClickListener(ownItemListener);
			toolbar.setNavigationIcon(ownNavIcon);
			toolbar.setNavigationContentDescription(ownNavDescription);
			toolbar.setNavigationOnClickListener(ownNavListener);
		}
	}

	/**
	 * The host's shared toolbar (activity_main): it keeps the listeners set on it, so that a page's
	 * own can be handed back to it when it comes on top again.
	 */
	public static class SharedToolbar extends Toolbar {
		private OnMenuItemClickListener itemListener;
		private View.OnClickListener navListener;

		public SharedToolbar(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
			super.setOnMenuItemClickListener(itemListener = listener);
		}

		@Override
		public void setNavigationOnClickListener(View.OnClickListener listener) {
			super.setNavigationOnClickListener(navListener = listener);
		}
	}

	/**
	 * 按键事件，由宿主Activity转发；返回true表示已处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * 请求成功，requestId为RequestGson的id
	 */
	public void onSuccess(int requestId, String result) {
	}

	/**
	 * 请求失败，error为ResultError的json
	 */
	public void onFail(int requestId, String error) {
		if (mContext instanceof BaseActivity) {
			((BaseActivity) mContext).onFail(requestId, error);
		} else {
			ResultError re = new Gson().fromJson(error, ResultError.class);
			Toast.makeText(mContext, re.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void asyncTask(RequestGson requestGson, boolean showDialog) {
		List<RequestGson> list = new ArrayList<RequestGson>();
		list.add(requestGson);
		new RequestTask(list, false, showDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 批量请求，每个回复按id分发
	 */
	public void asyncTask(List<RequestGson> list, boolean showDialog) {
		new RequestTask(list, true, showDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sends one request (or a batch) and hands the replies to onSuccess/onFail on the main thread.
	 */
	private class RequestTask extends AsyncTask<String, Integer, JSONArray> {
		private final List<RequestGson> list;
		private final boolean batch;
		private final boolean showDialog;

		RequestTask(List<RequestGson> list, boolean batch, boolean showDialog) {
			this.list = list;
			this.batch = batch;
			this.showDialog = showDialog;
		}

		@Override
		protected void onPreExecute() {
			if (showDialog) {
				DialogUtil.showLoadingProgressDialog(mContext, true);
			}
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			try {
				if (batch) {
					return HttpConnection.content2Http(list);
				}
				JSONObject result = HttpConnection.content2Http(list.get(0));
				return result == null ? null : new JSONArray().put(result);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONArray results) {
			if (showDialog) {
				DialogUtil.hideLoadingProgressDialog();
			}
			if (!isAdded()) {
				return;
			}
			if (results == null) {
				for (RequestGson requestGson : list) {
					onFail(requestGson.getId(), ERROR_NO_SERVER);
				}
				return;
			}
			for (int i = 0; i < results.length(); i++) {
				JSONObject result = results.optJSONObject(i);
				if (result == null) {
					continue;
				}
				int id = result.optInt(ResultGson.ID);
				if (!TextUtils.isEmpty(result.optString(ResultGson.ERROR))) {
					onFail(id, result.optString(ResultGson.ERROR));
				} else if (!"null".equals(result.optString(ResultGson.RESULT))
						&& !"".equals(result.optString(ResultGson.RESULT))) {
					onSuccess(id, result.optString(ResultGson.RESULT));
				}
			}
		}
	}
}
