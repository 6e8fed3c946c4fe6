/*
 * Shows a list of game images that a pull-to-refresh list fills from a local database cache and
 * refreshes from a server request. onActivityCreated wires the refresh listener, the adapter and
 * the item click, then starts one fetch. Each fetch sends the "game.query_list" request in the
 * background, stores the parsed games through GamesDBHelper and calls notifyDataSetChanged. The
 * adapter keeps its own list field, and its overridden notifyDataSetChanged reloads that list from
 * the database, so rows are always drawn from what GamesDBHelper holds. Tapping a row pushes a
 * web-view fragment for that game's URL onto the back stack.
 */
package com.solsaren.honeycar.view.mainpage;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.GamesDBHelper;
import com.solsaren.honeycar.entity.Game;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.view.BaseListViewFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class GamesFragment extends BaseListViewFragment {
	private PullToRefreshListView lv_game;
	private List<Game> list = new ArrayList<Game>();
	private MyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_quyou_youxi_list, container, false);
		lv_game = (PullToRefreshListView) rootView.findViewById(R.id.lv_game);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("油戏");
		setBackIcon();

		// Both pull directions start the same full reload, so pulling up fetches the whole list
		// again rather than a further page.
		lv_game.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new MyAsyncTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new MyAsyncTask().execute();
			}
		});
		adapter = new MyAdapter();
		lv_game.setAdapter(adapter);
		lv_game.setEmptyView(emptyView);
		lv_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The 300 ms guard drops a quick second tap that would otherwise push a second
				// web-view fragment on top of the first.
				if (!AppUtil.isFastClick(300)) {
					// The pull-to-refresh list puts its own header row at index 0 of the wrapped
					// ListView, so the first game arrives as position 1 and maps to adapter item
					// 0.
					Game game = (Game) adapter.getItem(position - 1);

					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
							R.anim.dock_left_enter, R.anim.dock_right_exit);
					fragmentTransaction.add(R.id.fm_null, BaseWebViewFragment.getInstance(game.getUrl(), game.getTitle()));
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}
		});

		// The adapter already shows whatever the database held, so this first fetch only replaces
		// the cached rows once the server answers.
		new MyAsyncTask().execute();
	}

	class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading state appears only when nothing is cached, so a refresh over existing
			// rows keeps them visible.
			if (adapter.getCount() == 0)
				emptyView.loading();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("game.query_list");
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
		protected void onPostExecute(JSONObject result) {
			emptyView.success();
			super.onPostExecute(result);
			// The pull-to-refresh indicator stops on every answer, a failed request included.
			lv_game.onRefreshComplete();
			if (result != null) {
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (resultStr != null) {
					Gson gson = new Gson();
					// A JSON null payload makes Gson return null; that case becomes an empty list,
					// so the database is then overwritten with no games.
					list = gson.fromJson(resultStr, new TypeToken<List<Game>>() {
					}.getType());
					if (list == null)
						list = new ArrayList<Game>();
					// The save must come before the notify, because the adapter's
					// notifyDataSetChanged reads its rows back from GamesDBHelper, not from this
					// list.
					GamesDBHelper.setGames(mContext, list);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	class MyAdapter extends BaseAdapter {
		private List<Game> list = new ArrayList<Game>();
		/**
		 * Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
		 * against four for ARGB_8888. Their corners are rounded by 5 dp converted to pixels.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_error).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(mContext, 5))).build();

		LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(mContext);
			// Loading the cached games in the constructor lets rows appear before any request
			// completes.
			getList();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_quyou_youxi_item, null);
			}
			// Only the last row gets 45 dp of bottom padding. Every other row is reset to zero
			// because a recycled view may still carry the padding from when it was the last row.
			if (position == getCount() - 1)
				convertView.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 45));
			else
				convertView.setPadding(0, 0, 0, 0);

			Game game = list.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.quyou_game_item_img);

			ImageLoader.getInstance().displayImage(game.getImage(), img, options);

			return convertView;
		}

		private void getList() {
			list = GamesDBHelper.getGames(mContext);
		}

		@Override
		public void notifyDataSetChanged() {
			// The reload must come before the super call, so the list view already sees the new
			// count and items when it redraws.
			getList();
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void refacsh() {
	}

	@Override
	public void onSuccess(int requestId, String resultStr) {
	}
}
