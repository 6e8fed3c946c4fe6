/*
 * Shows another user's profile screen (name, city, avatar, badges, common friends, funds, car,
 * relationship and block state) and offers delete, block or unblock, friend-request and chat
 * actions. getInstance creates the fragment holding only an account id. onCreateView binds the
 * views, and onActivityCreated builds the toolbar menu and image options, then starts
 * MyAscAsyncTask. That task sends three batched requests and routes each reply by its request id
 * to the set methods and FriendRelationship. The friend field is shared by every task: it supplies
 * the account id for each request and is replaced by the server's profile once loaded. The isBlack
 * flag is set from the block-list reply and by the block and unblock tasks, and it decides which
 * confirmation onClick shows and which task it starts.
 */
package com.solsaren.honeycar.view.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.Car;
import com.solsaren.honeycar.entity.FriendSummary;
import com.solsaren.honeycar.entity.Invite;
import com.solsaren.honeycar.entity.MyState;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.ResultGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.BrandUtils;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.chat.ChatInfoFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is its own click listener for the three action buttons; all network work runs in
 * AsyncTask subclasses whose results are applied on the main thread in onPostExecute.
 */
public class FriendsInfoFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Profile being shown. It starts as a bare object carrying only the account id set in
	 * getInstance, then is replaced wholesale by the userInfo object parsed from the profile
	 * reply; every request in this class reads its account id from here.
	 */
	private FriendSummary friend;
	/**
	 * Common friends parsed from the commonFriendList key; while it is null, setListFriends draws
	 * nothing.
	 */
	private List<FriendSummary> list_friends;
	/**
	 * Fund, income and expense figures parsed from the fuel key and drawn by setMoneyInfo.
	 */
	private MyState myState;
	/**
	 * Vehicle parsed from the carInfo key and drawn by setCarInfo.
	 */
	private Car car;

	private ImageView img_user;
	private CheckBox friend_gender;// 性别
	private CheckBox friend_drivinglicense;// 驾驶证
	private CheckBox friend_carlicense;// 车照
	private CheckBox friend_bindsn;// ICheMi绑定
	private TextView main_top_money;
	private TextView friend_list_count;
	private LinearLayout friend_list_layout;
	private ImageView friend_car_logo;
	private TextView friend_car_no;
	private TextView friend_car_info;// 车型信息
	private TextView friend_car_mpg;// 油耗信息
	private TextView today_income;// 今日收入
	private TextView today_expenses;// 今日支出
	private TextView friend_screenName;
	private TextView tv_friend_relationship;
	private TextView tv_location_city;
	private LinearLayout friend_car_info_layout;

	// 按钮
	private Button btn_add_blackList;// 拒收消息
	private Button btn_add_friend;// 添加好友
	private Button btn_send_news;// 发送消息

	/**
	 * Whether the shown user is on the block list. It picks the branch in onClick: true leads to
	 * the unblock task, false to the block task.
	 */
	private boolean isBlack = false;// 是否加入黑名单
	private boolean isFriendType = false;// 是否为好友
	/**
	 * 头像显示图片设置类
	 */
	private DisplayImageOptions options;
	/**
	 * Same settings as options but drawn with rounded corners, radius 38dp converted to pixels by
	 * DensityUtil; used only for the large avatar in setUserInfo, while options serves the
	 * common-friend thumbnails.
	 */
	private DisplayImageOptions headphoto_options;

	/**
	 * Builds the fragment with only the account id set; the other profile fields stay empty until
	 * MyAscAsyncTask fills them. For example getInstance(42) makes a FriendSummary whose only set
	 * value is account id 42, and that id is what the three queries send.
	 */
	public static FriendsInfoFragment getInstance(int fri_id) {
		FriendsInfoFragment friendsInfoFragment = new FriendsInfoFragment();
		friendsInfoFragment.friend = new FriendSummary();
		friendsInfoFragment.friend.setAccountId(fri_id);
		return friendsInfoFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// 加载布局
		view = inflater.inflate(R.layout.activity_friends_info, container,
				false);
		// Views are only looked up here; texts, images and listeners are set later in
		// onActivityCreated and the set methods, so every field below must be bound before the
		// load task finishes.
		friend_screenName = (TextView) view.findViewById(R.id.friend_screenName);
		img_user = (ImageView) view
				.findViewById(R.id.img_firends_main_item_user);
		friend_gender = (CheckBox) view.findViewById(R.id.friend_gender);
		friend_drivinglicense = (CheckBox) view
				.findViewById(R.id.friend_drivinglicense);
		friend_carlicense = (CheckBox) view
				.findViewById(R.id.friend_carlicense);
		friend_bindsn = (CheckBox) view.findViewById(R.id.friend_bindsn);
		main_top_money = (TextView) view.findViewById(R.id.main_top_money);
		friend_list_count = (TextView) view
				.findViewById(R.id.friend_list_count);
		friend_list_layout = (LinearLayout) view
				.findViewById(R.id.friend_list_layout);
		friend_car_logo = (ImageView) view.findViewById(R.id.friend_car_logo);
		friend_car_no = (TextView) view.findViewById(R.id.friend_car_no);
		friend_car_info = (TextView) view.findViewById(R.id.friend_car_info);
		friend_car_mpg = (TextView) view.findViewById(R.id.friend_car_mpg);
		today_income = (TextView) view.findViewById(R.id.today_income);
		today_expenses = (TextView) view.findViewById(R.id.today_expenses);
		tv_friend_relationship = (TextView) view
				.findViewById(R.id.tv_friend_relationship);
		friend_car_info_layout = (LinearLayout) view
				.findViewById(R.id.friend_car_info_layout);
		btn_add_blackList = (Button) view.findViewById(R.id.btn_add_blackList);
		btn_add_friend = (Button) view.findViewById(R.id.btn_add_friend);
		btn_send_news = (Button) view.findViewById(R.id.btn_send_news);
		tv_location_city = (TextView) view.findViewById(R.id.tv_location_city);
		// 返回布局视图
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 使用初始化Title
		setTitle("好友信息");
		// 使用默认返回按钮
		setBackIcon();
		// Adds a delete entry that is always shown on the toolbar; its click opens a confirmation
		// dialog rather than deleting at once.
		MenuItem menuItem = toolbar.getMenu().add("删除好友");
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setIcon(R.drawable.icon_actionbar_menu);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				// The delete action sits on the negative button and cancel on the positive one,
				// whose listener is empty, so that button only closes the dialog.
				new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground)
						.setTitle("删除好友")
						.setMessage("是否要删除好友" + friend.getScreenName())
						.setNegativeButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Sends user.delete_friend with the bare account id as params, off
								// the main thread; a thrown network error is printed and yields
								// null, which onPostExecute ignores.
								new AsyncTask<String, Integer, JSONObject>() {
									@Override
									protected JSONObject doInBackground(String... params) {
										RequestGson requestGson = new RequestGson();
										requestGson.setMethod("user.delete_friend");
										requestGson.setParams(friend
												.getAccountId());

										try {
											return HttpConnection
													.content2Http(requestGson);
										} catch (ClientProtocolException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
										return null;
									}


									@Override
									protected void onPostExecute(
											JSONObject result) {
										if (result != null) {
											String result_json = HttpConnection.isSuccess(
													mContext, result);
											// A non-empty string from HttpConnection.isSuccess
											// counts as success, and only then is the back press
											// issued to leave this screen; on failure the screen
											// stays as it is.
											if (!TextUtils.isEmpty(result_json)) {
												mContext.onBackPressed();
											}
										}
									}
								}.execute();
							}
						})
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				// Returning false reports the menu click as not consumed.
				return false;
			}
		});
		// The same error drawable stands in while loading, on failure and for an empty URI; images
		// are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.icon_user_error)
				.showImageForEmptyUri(R.drawable.icon_user_error)
				.showImageOnLoading(R.drawable.icon_user_error)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		headphoto_options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.icon_user_error)
				.showImageForEmptyUri(R.drawable.icon_user_error)
				.showImageOnLoading(R.drawable.icon_user_error)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(mContext, 38)))
				.build();
		btn_add_blackList.setOnClickListener(this);
		btn_add_friend.setOnClickListener(this);
		btn_send_news.setOnClickListener(this);
		// Starts the profile load only after the image options and listeners above exist, since
		// its onPostExecute writes into the views and uses headphoto_options and options.
		new MyAscAsyncTask().execute();
	}

	@Override
	public void onSuccess(int requestId, String result) {
	}

	@Override
	public void refacsh() {
		// 刷新页面逻辑方法
	}

	/**
	 * 设置用户信息
	 */
	private void setUserInfo() {
		// The remark is appended in parentheses to whatever name was set, so screen name Tom with
		// remark T shows Tom(T), and a null name with remark T shows (T).
		if (friend != null) {
			if (friend.getScreenName() != null) {
				friend_screenName.setText(friend.getScreenName());
			} else {
				friend_screenName.setText("");
			}
			if (friend.getRemark() != null) {
				friend_screenName.setText(friend_screenName.getText() + "(" + friend.getRemark() + ")");
			}
			// An empty city code shows a fixed unknown-area label; otherwise the name is looked up
			// in the local city database through CityDBHelper.
			if (TextUtils.isEmpty(friend.getCityCode())) {
				tv_location_city.setText("未知地区");
			} else {
				CityDBHelper cityDBHelper = new CityDBHelper(mContext);
				tv_location_city.setText(cityDBHelper.getCityNameByCode(friend.getCityCode()));
			}
			// An empty avatar URL skips the loader and sets the error drawable directly; a
			// non-empty one loads with the rounded headphoto_options.
			if (!TextUtils.isEmpty(friend.getAvatar())) {
				ImageLoader.getInstance().displayImage(friend.getAvatar(),
						img_user, headphoto_options);
			} else {
				img_user.setImageResource(R.drawable.icon_user_error);
			}
			// Gender 1 checks the box and 2 unchecks it; any other value, such as 0, hides it with
			// GONE.
			switch (friend.getGender()) {
			case 1:
				friend_gender.setChecked(true);
				break;
			case 2:
				friend_gender.setChecked(false);
				break;
			default:
				friend_gender.setVisibility(View.GONE);
				break;
			}
			// The three badge checkboxes take their checked state from the flags returned by
			// friend.getHonor().
			friend_drivinglicense.setChecked(friend.getHonor()
					.isDrivinglicense());
			friend_carlicense.setChecked(friend.getHonor().isCarlicense());
			friend_bindsn.setChecked(friend.getHonor().isBindsn());
		}
	}

	/**
	 * 设置共同好友列表
	 */
	private void setListFriends() {
		// Rebuilds the strip on each call: the count label gets the list size and old thumbnails
		// are removed before one ImageView per entry is added. An empty list shows 0 and no
		// thumbnails.
		if (list_friends != null) {
			friend_list_count.setText("" + list_friends.size());
			friend_list_layout.removeAllViews();
			for (int i = 0; i < list_friends.size(); i++) {
				ImageView imageView = new ImageView(mContext);
				final FriendSummary fs = list_friends.get(i);
				int px = DensityUtil.dip2px(mContext, 2);
				// Each thumbnail is a square whose side is the strip's current height in pixels,
				// with a 2dp margin on every side; a 40px-high strip gives 40x40 thumbnails.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						friend_list_layout.getHeight(),
						friend_list_layout.getHeight());
				params.setMargins(px, px, px, px);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				ImageLoader.getInstance().displayImage(fs.getAvatar(),
						imageView, options);
				// Tapping a thumbnail adds a new FriendsInfoFragment for that account id into the
				// fm_null container and puts it on the back stack, so Back returns to this
				// profile, which stays underneath because add is used.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						FragmentTransaction fragmentTransaction = getFragmentManager()
								.beginTransaction();
						fragmentTransaction.setCustomAnimations(
								R.anim.dock_right_enter, R.anim.dock_left_exit,
								R.anim.dock_left_enter, R.anim.dock_right_exit);
						fragmentTransaction.add(R.id.fm_null, getInstance(fs
								.getAccountId()));
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					}
				});
				friend_list_layout.addView(imageView);
			}
		}
	}

	/**
	 * 设置用户资金相关信息
	 */
	private void setMoneyInfo() {
		// Fund, today's income and today's expenses go through NumberUtil.format with 2 as its
		// second argument; a null myState leaves the three labels as laid out.
		if (myState != null) {
			main_top_money.setText(NumberUtil.format(myState.getFund(), 2));
			today_income.setText(NumberUtil.format(myState.getIncome(), 2));
			today_expenses.setText(NumberUtil.format(myState.getExpenses(), 2));
		}
	}

	/**
	 * 设置车辆信息
	 */
	private void setCarInfo() {
		if (car != null) {
			// The logo bitmap is chosen by BrandUtils from the brand name.
			friend_car_logo.setImageBitmap(BrandUtils.getBrandImg(mContext,
					car.getBrandName()));

			if (!TextUtils.isEmpty(car.getCarNo())) {
				friend_car_no.setText(car.getCarNo());
			} else {
				friend_car_no.setText("未设置");
			}
			// Joins brand, series and trim with null parts skipped and no separator: brand A,
			// series null and trim B give AB.
			String carinfo = "";
			carinfo += car.getBrandName() == null ? "" : car.getBrandName();
			carinfo += car.getSeriseName() == null ? "" : car.getSeriseName();
			carinfo += car.getTrimName() == null ? "" : car.getTrimName();
			friend_car_info.setText(carinfo);
			// A mileage of zero or below shows the placeholder -.-; otherwise the number is shown
			// as text, so 7.5 shows 7.5.
			friend_car_mpg.setText(car.getMpg() <= 0 ? "-.-" : car.getMpg()
					+ "");
			// When brand, series and trim are all null or empty, every child view of the car block
			// is removed and a single fixed text line is shown instead.
			if (carinfo.equals("")) {
				friend_car_info_layout.removeAllViews();
				TextView text = new TextView(mContext);
				text.setText("这个屌丝好像木有车");
				friend_car_info_layout.addView(text);
			}
		}
	}

	/**
	 * 获取好友信息、关系及黑名单
	 */
	class MyAscAsyncTask extends AsyncTask<String, Integer, JSONArray> {

		/**
		 * Request ids are captured in doInBackground so that onPostExecute can match each reply by
		 * its ResultGson.ID field, whatever order the replies come back in.
		 */
		int id1 = -1;
		int id2 = -2;
		int id3 = -1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown here and hidden first thing in onPostExecute.
			DialogUtil.showLoadingProgressDialog(mContext, true);
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			try {
				// Waits 500 ms before building the requests; an interrupt only prints its trace
				// and the load goes on.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Three calls go out as one batch through content2Http(list): the profile with the
			// bare account id as params, the relationship with a friendId map, and the whole block
			// list with no params.
			List<RequestGson> list = new ArrayList<RequestGson>();
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("user.query_friend_info");
			requestGson.setParams(friend.getAccountId());
			id1 = requestGson.getId();
			list.add(requestGson);

			RequestGson requestGson2 = new RequestGson();
			requestGson2.setMethod("im.query_user_relationship");
			Map<String, String> map = new HashMap<String, String>();
			map.put("friendId", friend.getAccountId() + "");
			requestGson2.setParams(map);
			id2 = requestGson2.getId();
			list.add(requestGson2);

			RequestGson requestGson3 = new RequestGson();
			requestGson3.setMethod("im.query_black_list");
			id3 = requestGson3.getId();
			list.add(requestGson3);

			try {
				// Returns the batched reply array, or null when the HTTP layer throws, which
				// onPostExecute treats as nothing to show.
				return HttpConnection.content2Http(list);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			// The dialog is hidden before the null check, so it closes even when the request
			// failed.
			DialogUtil.hideLoadingProgressDialog();
			if (result != null) {
				for (int i = 0; i < result.length(); i++) {
					JSONObject object = null;
					try {
						// An element that cannot be read as an object is printed and skipped.
						object = result.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (object != null) {
						Gson gson = new Gson();
						String resultupd = HttpConnection.isSuccess(mContext,
								object);

						// Profile reply: userInfo, commonFriendList, fuel and carInfo are parsed
						// in turn, each followed by its set method. new JSONObject(resultupd) is
						// the step here that can raise JSONException, and when it does none of the
						// four sections is drawn.
						if (object.optInt(ResultGson.ID) == id1) {
							if (!TextUtils.isEmpty(resultupd)) {
								try {
									JSONObject jsonObject = new JSONObject(
											resultupd);
									// friend is replaced here, so later requests use the account
									// id from this server object.
									friend = gson
											.fromJson(
													jsonObject
															.optString("userInfo"),
													FriendSummary.class);
									setUserInfo();

									list_friends = gson
											.fromJson(
													jsonObject
															.optString("commonFriendList"),
													new TypeToken<List<FriendSummary>>() {
													}.getType());
									setListFriends();

									myState = gson.fromJson(
											jsonObject.optString("fuel"),
											MyState.class);
									setMoneyInfo();

									car = gson.fromJson(
											jsonObject.optString("carInfo"),
											Car.class);
									setCarInfo();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else if (object.optInt(ResultGson.ID) == id2) {
							// Relationship reply: the non-empty result string is read with
							// Integer.parseInt as the code passed to FriendRelationship.
							if (!TextUtils.isEmpty(resultupd)) {
								FriendRelationship(Integer
										.parseInt(resultupd));
							}
						} else if (object.optInt(ResultGson.ID) == id3) {
							// Block-list reply: the list is scanned for the shown account id, and
							// the first match sets isBlack. The button text, background and text
							// colour then follow isBlack; this branch only ever sets it to true,
							// so a user not in the list keeps the value it had.
							if (!TextUtils.isEmpty(resultupd)) {
								List<FriendSummary> list_fri = gson
										.fromJson(
												resultupd,
												new TypeToken<List<FriendSummary>>() {
												}.getType());
								for (int j = 0; j < list_fri.size(); j++) {
									if (list_fri.get(j).getAccountId() == friend
											.getAccountId()) {
										isBlack = true;
										break;
									}
								}
								btn_add_blackList
										.setText(isBlack ? "接收消息" : "拒收消息");
								if (isBlack) {
									btn_add_blackList
											.setBackgroundResource(R.drawable.btn_green_green80_5dp);
									btn_add_blackList.setTextColor(mContext
											.getResources().getColor(
													R.color.white));
								} else {
									btn_add_blackList
											.setBackgroundResource(R.drawable.btn_white_white20_5dp);
									btn_add_blackList.setTextColor(mContext
											.getResources().getColor(
													R.color.font));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 取消黑名单
	 */
	class removeBlackAsyncTask extends BaseAsyncTask {

		/**
		 * Hands the context to BaseAsyncTask.
		 */
		public removeBlackAsyncTask(Context mContext) {
			super(mContext);
		}

		@Override
		protected void onPreExecute() {
			// Shows a loading dialog for the unblock request; onPostExecute hides it before
			// checking the reply.
			DialogUtil.showLoadingProgressDialog(mContext, false);
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Sends im.del_from_black_list with the account id as a string under the key id; a
			// thrown network error yields null.
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("im.del_from_black_list");
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", friend.getAccountId() + "");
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
		protected void onPostExecute(JSONObject result) {
			DialogUtil.hideLoadingProgressDialog();
			super.onPostExecute(result);
			// A null reply shows a busy toast and leaves isBlack unchanged. A non-empty isSuccess
			// string clears isBlack and restores the white, font-coloured style that the load task
			// uses for a user who is not blocked.
			if (result == null) {
				Toast.makeText(mContext, "服务器繁忙", Toast.LENGTH_SHORT).show();
			} else {
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (!"".equals(resultStr)) {
					Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
					isBlack = false;
					btn_add_blackList.setText("拒收消息");
					btn_add_blackList.setBackgroundResource(R.drawable.btn_white_white20_5dp);
					btn_add_blackList.setTextColor(mContext.getResources().getColor(R.color.font));
				} else {
					DialogUtil.showMsg(mContext, "操作失败");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks for which AppUtil.isFastClick(500) returns true are dropped.
		if (!AppUtil.isFastClick(500)) {
			switch (v.getId()) {
				case R.id.btn_add_blackList:
					// When blocked, confirming runs removeBlackAsyncTask; otherwise it runs
					// AddBlackListsAsyncTask. Cancel is a neutral button with no listener, so it
					// only closes the dialog.
					if (isBlack) {
						new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground)
								.setMessage("是否接收该好友消息？")
								.setPositiveButton(
										"确认",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												new removeBlackAsyncTask(mContext)
														.execute();
											}
										}).setNeutralButton("取消", null).show();
					} else {
						new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground)
								.setMessage("是否拒收该好友消息？")
								.setPositiveButton(
										"确认",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												new AddBlackListsAsyncTask(mContext)
														.execute();
											}
										}).setNeutralButton("取消", null).show();
					}
					break;
				case R.id.btn_add_friend: {
					// Friend-request dialog: the field is prefilled with a fixed greeting plus the
					// caller's own screen name from UserInfoDBHelper, or an empty string when none
					// is stored.
					final View laert_view = LayoutInflater.from(mContext)
							.inflate(R.layout.activity_dialog_text_edit, null);
					final EditText edit = (EditText) laert_view
							.findViewById(R.id.alert_edit);
					TextView title = (TextView) laert_view.findViewById(R.id.alert_text);
					title.setText("验证消息");
					edit.setInputType(InputType.TYPE_CLASS_TEXT);
					edit.setText("我是"
							+ UserInfoDBHelper.getUserInfo(mContext,
							"screenname", ""));
					edit.setBackgroundResource(R.drawable.frame_lightgrey2_lightgrey_0dp);
					// Puts the cursor after the prefilled text so that typing appends to it.
					CharSequence text = edit.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
					new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground)
							.setView(laert_view)
							.setTitle("好友申请")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
													int arg1) {
									final String message = edit.getText()
											.toString();
									// An empty message sends nothing, and the dialog just closes.
									if (message != null
											&& !"".equals(message)) {
										new BaseAsyncTask(mContext) {
											@Override
											protected JSONObject doInBackground(
													String... params) {
												RequestGson requestGson = new RequestGson();
												requestGson.setMethod("user.invite_friend");
												// An Invite of type 1 whose peer id is the shown
												// account id as a string, carrying the typed
												// message, sent as the params of user.invite_friend.
												Invite invite = new Invite();
												invite.setType(1);
												invite.setPeerId(friend
														.getAccountId() + "");
												invite.setMessage(message);
												requestGson.setParams(invite);
												try {
													return HttpConnection
															.content2Http(requestGson);
												} catch (ClientProtocolException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
												return null;
											}

											@Override
											protected void onPostExecute(
													JSONObject result) {
												super.onPostExecute(result);
												// Only a failed reply gives feedback, a short toast;
												// success and a null reply show nothing.
												if (result != null) {
													String str_result = HttpConnection.isSuccess(
															mContext, result);
													if (TextUtils
															.isEmpty(str_result)) {
														Toast.makeText(mContext,
																"添加失败",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}
										}.execute();
									}
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}).show();
				}
				break;
				case R.id.btn_send_news: {
					// Opens a chat with this user in the fm_null container on the back stack,
					// passing the account id as a string, the screen name, the avatar URL and 0.
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter,
							R.anim.dock_left_exit, R.anim.dock_left_enter,
							R.anim.dock_right_exit);
					fragmentTransaction.add(R.id.fm_null,
							ChatInfoFragment.getInstance(friend.getAccountId() + "",
									friend.getScreenName(), friend.getAvatar(), 0));
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
				break;
				default:
					break;
			}
		}
	}

	/**
	 * 判断该用户跟自己的关系
	 */
	private void FriendRelationship(int type) {

		// Code 0 marks a stranger: it shows the add-friend button and hides send-message. Code 1
		// marks a friend and swaps them. Any other code changes nothing, so both buttons keep
		// their current visibility.
		switch (type) {
		case 0:
			tv_friend_relationship.setText("陌生人");
			btn_add_friend.setVisibility(View.VISIBLE);
			btn_send_news.setVisibility(View.GONE);
			break;
		case 1:
			tv_friend_relationship.setText("好友");
			btn_add_friend.setVisibility(View.GONE);
			btn_send_news.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * 增加屏蔽
	 */
	class AddBlackListsAsyncTask extends BaseAsyncTask {

		/**
		 * Takes an Activity where removeBlackAsyncTask takes a Context; both pass it to
		 * BaseAsyncTask.
		 */
		public AddBlackListsAsyncTask(Activity mContext) {
			super(mContext);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Sends im.add_to_black_list with the account id as a string under the key id; a
			// thrown network error yields null.
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("im.add_to_black_list");
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", "" + friend.getAccountId());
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
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Results here are reported through DialogUtil.showMsg rather than a toast. Success
			// sets isBlack and switches the button to the green style with white text, the same
			// style the load task draws for a blocked user.
			if (result == null) {
				DialogUtil.showMsg(mContext, "服务器繁忙");
			} else {
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (!TextUtils.isEmpty(resultStr)) {
					DialogUtil.showMsg(mContext, "操作成功");
					isBlack = true;
					btn_add_blackList.setText("接收消息");
					btn_add_blackList.setBackgroundResource(R.drawable.btn_green_green80_5dp);
					btn_add_blackList.setTextColor(mContext.getResources().getColor(R.color.white));
				} else {
					DialogUtil.showMsg(mContext, "操作失败");
				}
			}
		}
	}
}
