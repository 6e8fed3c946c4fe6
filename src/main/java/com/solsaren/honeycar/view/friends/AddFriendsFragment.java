/*
 * Shows possible friends from one source in an expandable list grouped by index key, and lets the
 * user add, accept or invite each one from its row. getInstance stores by_type in the arguments,
 * and onActivityCreated reads it back, sets the title, wires the side index bar and attaches
 * ListAdapter. refacsh starts MyAsyncTask, whose parsed response replaces friends_source.
 * ListAdapter.sort then copies that into friends, drops unregistered entries when show_all is
 * false, and rebuilds the sorted keys list that maps group positions to groups. The options menu
 * flips show_all and reruns sort, while row buttons send their own requests and update the tapped
 * view in place.
 */
package com.solsaren.honeycar.view.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.Invite;
import com.solsaren.honeycar.entity.InviteInfo;
import com.solsaren.honeycar.entity.ProbableFriend;
import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.widget.AssortView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 通过各种方式添加好友
 */
public class AddFriendsFragment extends BaseFragment {
	/**
	 * Working copy built by sort from friends_source; its lists may be filtered, and the adapter
	 * reads every group from here through keys.
	 */
	private Map<String, List<ProbableFriend>> friends = new HashMap<String, List<ProbableFriend>>();// 通讯录好友集合
	/**
	 * Map exactly as parsed from the server, replaced on each successful load and never filtered,
	 * so flipping show_all back can restore entries that sort removed.
	 */
	private Map<String, List<ProbableFriend>> friends_source = new HashMap<String, List<ProbableFriend>>();// 通讯录好友源集合
	/**
	 * Sorted keys of the non-empty groups in friends; group position i is keys.get(i) for the
	 * adapter, the header text and the index bar search.
	 */
	private List<String> keys = new ArrayList<String>();
	private ListAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * When false, sort removes every entry whose user info is null; only type 2 offers the menu
	 * item that flips it.
	 */
	private boolean show_all = true;// 显示全部好友
	/**
	 * Value 1 to 4 from the arguments picks the title, request method, row label and menu; it
	 * stays 0 only until onActivityCreated reads the bundle.
	 */
	private int by_type = 0;// 添加的类型

	/**
	 * Puts by_type in the argument bundle so it survives fragment re-creation; onActivityCreated
	 * depends on it being there.
	 */
	public static AddFriendsFragment getInstance(int by_type) {
		AddFriendsFragment fragment = new AddFriendsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("by_type", by_type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 加载布局
		View rootView = inflater.inflate(R.layout.activity_friends_add_friend_by_phone, container, false);
		add_friend_by_phone_lv = (ExpandableListView) rootView.findViewById(R.id.add_friend_by_phone_lv);
		haoyou_main_assortview = (AssortView) rootView.findViewById(R.id.haoyou_main_assortview);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Expects the fragment to have been built through getInstance, because the type is read
		// only from the argument bundle.
		by_type = getArguments().getInt("by_type");
		// 标题
		switch (by_type) {
		case 1:
			setTitle("车蜜好友");
			break;
		case 2:
			setTitle("通讯录好友");
			break;
		case 3:
			setTitle("QQ好友");
			break;
		case 4:
			setTitle("微博好友");
			break;
		}
		setBackIcon();
		// Touching a letter on the index bar jumps the list to the group with that key and shows
		// the letter in a centred popup; lifting the finger removes the popup and the tint.
		haoyou_main_assortview.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			// The popup content is inflated once per listener and reused for every gesture; text
			// is the label inside it.
			View layoutView = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);
			PopupWindow popupWindow;

			@SuppressLint("NewApi")
			@Override
			public void onTouchAssortListener(String str) {
				haoyou_main_assortview.setBackgroundColor(mContext.getResources().getColor(R.color.black20));
				int index = -1;
				// The arrow scrolls to the very top; any other letter is searched linearly in
				// keys. With keys A, C, touching B leaves index at -1, so the list stays put while
				// the popup still shows B.
				if (!"↑".equals(str)) {
					for (int i = 0; i < keys.size(); i++) {
						if (keys.get(i).equals(str)) {
							index = i;
							break;
						}
					}
					if (index != -1) {
						add_friend_by_phone_lv.setSelectedGroup(index);
					}
				} else {
					add_friend_by_phone_lv.setSelectionFromTop(0, 0);
				}
				// A popup is created only on the first touch of a gesture and later moves just
				// change its text; onTouchAssortUP sets it to null so the next gesture builds a
				// new one.
				if (popupWindow != null) {
					text.setText(str);
				} else {
					popupWindow = new PopupWindow(layoutView, DensityUtil.dip2px(mContext, 80), DensityUtil.dip2px(mContext, 80), false);
					popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
				text.setText(str);
			}

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				popupWindow = null;
				haoyou_main_assortview.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			}
		});
		adapter = new ListAdapter();
		add_friend_by_phone_lv.setAdapter(adapter);
		// Returning true consumes group clicks, so groups cannot be collapsed; sort expands all of
		// them after each rebuild.
		add_friend_by_phone_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	@Override
	public void refacsh() {
		// Each call starts a fresh request; the progress dialog field is shared by all loads.
		new MyAsyncTask(mContext).execute();// 开启异步线程
	}

	private class MyAsyncTask extends BaseAsyncTask {

		public MyAsyncTask(Activity mContext) {
			super(mContext);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and reused for later loads; it cannot be cancelled, so
			// the user waits until onPostExecute dismisses it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(mContext, R.style.ProgressAlertDialog);
				progressDialog.setMessage("正在获取朋友信息");
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			// Type 2 asks for contacts, 3 for QQ friends, 4 for Weibo; type 1 sets no method at all.
			switch (by_type) {
			case 2:
				requestGson.setMethod("user.query_friend_list_by_contacts");
				break;
			case 3:
				requestGson.setMethod("user.query_friend_list_by_qq");
				break;
			case 4:
				requestGson.setMethod("user.query_friend_list_by_weibo");
				break;
			}
			try {
				// Network and protocol errors are printed and turn into a null result, which
				// onPostExecute treats as a failed load.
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
			// A null result only closes the dialog; the list keeps whatever it showed before.
			if (result == null) {
				// 关闭进度条
				progressDialog.dismiss();
			} else {
				// isSuccess gives the data string on success and an empty one on failure; on
				// failure every type leaves the screen, since case 4 falls through to default.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (TextUtils.isEmpty(resultStr)) {
					// 错误处理
					switch (by_type) {
					case 4:
					default:
						mContext.onBackPressed();
						break;
					}
				} else {
					Gson gson = new Gson();
					// The data is parsed as key to list of ProbableFriend, for example
					// {"A":[...],"B":[...]}; sort must run before notifyDataSetChanged so keys
					// matches the new friends.
					friends_source = gson.fromJson(resultStr, new TypeToken<HashMap<String, List<ProbableFriend>>>() {
					}.getType());
					// 排序显示
					adapter.sort();
					adapter.notifyDataSetChanged();
				}
				progressDialog.dismiss();
			}
		}
	}

	private ExpandableListView add_friend_by_phone_lv;
	private AssortView haoyou_main_assortview;

	/**
	 * Groups are the sorted keys and children are the entries of each group; the constants below
	 * are the labels of the action button on each row.
	 */
	class ListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater = LayoutInflater.from(mContext);
		private DisplayImageOptions options;
		private final static String START_IS_FRIEND = "已添加";// 已添加
		private final static String START_NOT_IS_FRIEND = "添加";// 没添加过
		private final static String START_NO_REGISTER = "邀请";// 没注册过
		private final static String START_ACCEPT = "接受";// 等待同意
		private final static String START_ACCEPTING = "正在验证";// 等待验证

		public ListAdapter() {
			super();
			// 设置图片显示的选项
			options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.icon_user_error).cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		/**
		 * Rebuilds friends and keys from friends_source in three steps: copy, filter when show_all
		 * is false, then collect and sort the non-empty keys.
		 */
		private void sort() {
			Iterator<String> iteratorALl = friends_source.keySet().iterator();
			friends.clear();
			while (iteratorALl.hasNext()) {
				String key = iteratorALl.next();
				// Each list is copied, so removals in the filter step never touch friends_source.
				List<ProbableFriend> list = new ArrayList<ProbableFriend>(friends_source.get(key));
				friends.put(key, list);
			}
			if (!show_all) {
				Iterator<String> iterator = friends.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					List<ProbableFriend> list = friends.get(key);
					// After a removal i is stepped back so the element shifted into that slot is
					// checked too: for [a, b, c] with a and b lacking user info, a goes, i returns
					// to 0, b goes, and c stays.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getUserInfo() == null) {
							list.remove(i);
							i--;
						}
					}
				}
			}
			keys.clear();
			if (friends != null && friends.keySet().size() > 0) {
				Iterator<String> iterator = friends.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Groups emptied by the filter are left out of keys, so no empty headers are
					// shown.
					if (friends.get(key).size() > 0) {
						keys.add(key);
					}
				}
				// Natural String order, so keys B, A, Z become A, B, Z.
				Collections.sort(keys);
			}
			// Reads the adapter field, so sort may only run after onActivityCreated has assigned
			// it; on API 14 and later groups expand without animation.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				if (Build.VERSION.SDK_INT >= 14) {
					add_friend_by_phone_lv.expandGroup(i, false);// 不带动画展开
				} else {
					add_friend_by_phone_lv.expandGroup(i);
				}
			}
		}

		@Override
		public ProbableFriend getChild(int group, int child) {
			return getGroup(group).get(child);
		}

		@Override
		public long getChildId(int group, int child) {
			// Child ids are just positions inside their group.
			return (long) child;
		}

		@Override
		public View getChildView(final int group, final int child, boolean isLastChild, View contentView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated once and their views kept in a ViewHolder tag; the source
			// label is set only here because by_type is fixed for the fragment's life.
			if (contentView == null) {
				viewHolder = new ViewHolder();
				contentView = inflater.inflate(R.layout.activity_friends_add_friend_by_phone_item, null);
				viewHolder.friend_phoneName = (TextView) contentView.findViewById(R.id.friend_name);
				viewHolder.friend_screenName = (TextView) contentView.findViewById(R.id.friend_screenName);
				viewHolder.friend_start = (TextView) contentView.findViewById(R.id.friend_start);
				viewHolder.img_firends_main_item_user = (ImageView) contentView.findViewById(R.id.img_firends_main_item_user);
				viewHolder.friend_layout_user = (LinearLayout) contentView.findViewById(R.id.friend_layout_user);
				viewHolder.friend_message = (TextView) contentView.findViewById(R.id.friend_message);
				TextView friend_from_type = (android.widget.TextView) contentView.findViewById(R.id.friend_from_type);
				switch (by_type) {
				case 1:
					friend_from_type.setText("车蜜:");
					break;
				case 2:
					friend_from_type.setText("车蜜:");
					break;
				case 3:
					friend_from_type.setText("QQ:");
					break;
				case 4:
					friend_from_type.setText("微博:");
					break;
				}
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			// Binding picks one of four states: no user info means an invite button, isFriend
			// means already added, an invitation means its state decides, otherwise an add button.
			final ProbableFriend friend = getChild(group, child);
			viewHolder.friend_phoneName.setText(friend.getName());
			// With no avatar URL the error icon is set directly instead of calling the image
			// loader.
			if (TextUtils.isEmpty(friend.getAvatar())) {
				viewHolder.img_firends_main_item_user.setImageResource(R.drawable.icon_user_error);
			} else {
				ImageLoader.getInstance().displayImage(friend.getAvatar(), viewHolder.img_firends_main_item_user, options);
			}
			if (friend.getUserInfo() != null) {
				viewHolder.friend_layout_user.setVisibility(View.VISIBLE);
				viewHolder.friend_message.setVisibility(View.GONE);
				// A blank screen name shows a placeholder instead of an empty label.
				viewHolder.friend_screenName.setText(TextUtils.isEmpty(friend.getUserInfo().getScreenName()) ? "未设置昵称" : friend.getUserInfo().getScreenName());
				if (friend.isFriend()) {
					viewHolder.friend_start.setTextColor(mContext.getResources().getColor(R.color.Lightgrey2));
					viewHolder.friend_start.setText(START_IS_FRIEND);
					viewHolder.friend_start.setBackgroundResource(R.color.transparent);
					viewHolder.friend_start.setOnClickListener(null);
				} else if (friend.getInvitation() != null) {
					viewHolder.friend_message.setText(friend.getInvitation().getMessage());
					// In state 1, initiative means this user sent the request, so the row shows an
					// inert verifying label; otherwise the other side asked, so its message and an
					// accept button are shown.
					switch (friend.getInvitation().getState()) {
					case 1:// 等待
						if (friend.getInvitation().isInitiative()) {
							viewHolder.friend_start.setTextColor(mContext.getResources().getColor(R.color.Lightgrey2));
							viewHolder.friend_start.setText(START_ACCEPTING);
							viewHolder.friend_start.setBackgroundResource(R.color.transparent);
							viewHolder.friend_start.setOnClickListener(null);
							viewHolder.friend_layout_user.setVisibility(View.VISIBLE);
							viewHolder.friend_message.setVisibility(View.GONE);
						} else {
							viewHolder.friend_layout_user.setVisibility(View.GONE);
							viewHolder.friend_message.setVisibility(View.VISIBLE);
							viewHolder.friend_start.setTextColor(mContext.getResources().getColor(R.color.white));
							viewHolder.friend_start.setText(START_ACCEPT);
							viewHolder.friend_start.setBackgroundResource(R.drawable.frame_blue_blue_5dp);
							// Accepting sends user.pass_invitation with this invitation's id.
							viewHolder.friend_start.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(final View v) {
									// 异步处理
									new BaseAsyncTask(mContext) {
										@Override
										protected JSONObject doInBackground(String... params) {
											RequestGson requestGson = new RequestGson();
											requestGson.setMethod("user.pass_invitation");
											Map<String, String> map = new HashMap<String, String>();
											map.put("inviteId", friend.getInvitation().getInvitationId());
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
											// A null result from a network error is dropped
											// without any message.
											if (result != null) {
												// 判断是否返回内容
												String str_result = HttpConnection.isSuccess(mContext, result);
												if (TextUtils.isEmpty(str_result)) {
													// 失败
													Toast.makeText(mContext, "添加失败", 0).show();
												} else {
													// 成功
													((TextView) v).setTextColor(mContext.getResources().getColor(R.color.Lightgrey2));
													((TextView) v).setText(START_IS_FRIEND);
													v.setBackgroundResource(R.color.transparent);
													v.setOnClickListener(null);
													// 解析
													Gson gson = new Gson();
													InviteInfo inviteInfo = gson.fromJson(str_result, InviteInfo.class);
													// Set on the friend captured when the row was bound.
													friend.setInvitation(inviteInfo);
												}
											}
										}
									}.execute();// 开启网络请求
								}
							});
						}
						break;
					case 2:// 已同意
						viewHolder.friend_start.setTextColor(mContext.getResources().getColor(R.color.Lightgrey2));
						viewHolder.friend_start.setText(START_IS_FRIEND);
						viewHolder.friend_start.setBackgroundResource(R.color.transparent);
						viewHolder.friend_start.setOnClickListener(null);
						break;
					case 3:// 不同意
						// A refused invitation only loses its click action.
						viewHolder.friend_start.setOnClickListener(null);
						break;
					}
				} else {
					// A registered user with no invitation gets a green add button that opens a
					// dialog for a verification message.
					viewHolder.friend_start.setTextColor(mContext.getResources().getColor(R.color.white));
					viewHolder.friend_start.setText(START_NOT_IS_FRIEND);
					viewHolder.friend_start.setBackgroundResource(R.drawable.frame_green_green_5dp);
					viewHolder.friend_start.setOnClickListener(new OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(final View v) {
							// 设置加好友代码
							View laert_view = LayoutInflater.from(mContext).inflate(R.layout.activity_dialog_text_edit, null);
							final EditText edit = (EditText) laert_view.findViewById(R.id.alert_edit);
							TextView alert_text = (TextView) laert_view.findViewById(R.id.alert_text);
							alert_text.setText("验证消息");
							edit.setInputType(InputType.TYPE_CLASS_TEXT);
							// The message is prefilled with the user's own screen name read from
							// local user info.
							edit.setText("我是" + UserInfoDBHelper.getUserInfo(mContext, "screenname", ""));
							edit.setBackgroundResource(R.drawable.frame_lightgrey2_lightgrey_0dp);
							// 将光标移到最后
							CharSequence text = edit.getText();
							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								Selection.setSelection(spanText, text.length());
							}
							new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground).setView(laert_view).setTitle("好友申请").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final String message = edit.getText().toString();
									// An empty message sends nothing and the dialog simply closes.
									if (message != null && !"".equals(message)) {
										// 异步添加
										new BaseAsyncTask(mContext) {
											@Override
											protected JSONObject doInBackground(String... params) {
												// Uses the friend captured when the row was bound.
												User user = friend.getUserInfo();
												RequestGson requestGson = new RequestGson();
												requestGson.setMethod("user.invite_friend");
												Invite invite = new Invite();
												// Invite type 1 is used for friend requests; the
												// peer id is the account id turned into a string.
												invite.setType(1);
												// 加好友
												invite.setPeerId(user.getAccountId() + "");
												invite.setMessage(message);
												requestGson.setParams(invite);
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
												if (result != null) {
													// 判断是否返回内容
													String str_result = HttpConnection.isSuccess(mContext, result);
													if (TextUtils.isEmpty(str_result)) {
														// 失败
														Toast.makeText(mContext, "添加失败", 0).show();
													} else {
														// 成功
														((TextView) v).setTextColor(mContext.getResources().getColor(R.color.Lightgrey2));
														((TextView) v).setText(START_ACCEPTING);
														v.setBackgroundResource(R.color.transparent);
														v.setOnClickListener(null);
														// 解析
														Gson gson = new Gson();
														InviteInfo inviteInfo = gson.fromJson(str_result, InviteInfo.class);
														friend.setInvitation(inviteInfo);
													}
												}
											}
										}.execute();// 开启异步线程
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						}
					});
				}
			} else {
				// Unregistered entries hide the user block and get an orange invite button.
				viewHolder.friend_layout_user.setVisibility(View.GONE);
				viewHolder.friend_message.setVisibility(View.GONE);
				viewHolder.friend_screenName.setText("");
				viewHolder.friend_start.setTextColor(mContext.getResources().getColor(R.color.white));
				viewHolder.friend_start.setText(START_NO_REGISTER);
				viewHolder.friend_start.setBackgroundResource(R.drawable.frame_orange_orange_5dp);
				viewHolder.friend_start.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only type 2 acts: it opens an SMS draft to the contact's uid carrying
						// the user's share code; the other types do nothing on click.
						switch (by_type) {
						case 2:
							Uri smsToUri = Uri.parse("smsto:" + friend.getUid());
							Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
							intent.putExtra("sms_body", "我正在玩一个可以天天赚油的APP【车蜜】。" + "输入我的邀请码：" + UserInfoDBHelper.getUserInfo(mContext, "sharecode", "")
									+ "，可以获得惊喜好礼!下载：http://download.example/app");
							startActivity(intent);
							break;
						}
					}
				});
			}
			return contentView;
		}

		@Override
		public int getChildrenCount(int group) {
			// Depends on keys and friends coming from the same sort, since getGroup resolves the
			// position through keys.
			return getGroup(group).size();
		}

		@Override
		public List<ProbableFriend> getGroup(int group) {
			// Looks up the key at this position, then its list in friends.
			return friends.get(keys.get(group));
		}

		@Override
		public int getGroupCount() {
			return keys.size();
		}

		@Override
		public long getGroupId(int group) {
			return group;
		}

		@Override
		public View getGroupView(int group, boolean isExpanded, View contentView, ViewGroup parent) {
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.activity_friends_main_group_item, null);
			}
			TextView main_top_money_income = (TextView) contentView.findViewById(R.id.main_top_money_income);
			// The header shows the group's key.
			main_top_money_income.setText(keys.get(group));
			return contentView;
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
		 * Caches the views of one child row so recycled rows skip findViewById.
		 */
		class ViewHolder {
			public TextView friend_phoneName;// 手机通讯录好友名称
			public TextView friend_screenName;// 车蜜昵称
			public TextView friend_start;// 添加或已添加
			public ImageView img_firends_main_item_user;// 用户图像
			public LinearLayout friend_layout_user;// 用户添加消息记录
			public TextView friend_message;// 用户消息
		}
	}

	@Override
	public void onSuccess(int code_type, String result) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is rebuilt on every invalidation; only type 2 shows the toggle, labelled with
		// the view that tapping will switch to.
		menu.clear();
		switch (by_type) {
		case 2:
			if (show_all) {
				menu.add("显示车蜜好友").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add("显示全部好友").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			break;
		}
		super.onCreateOptionsMenu(menu, inflater);
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes to the base class; any other item, which can only be the single type 2 toggle,
		// flips show_all.
		if (item.getItemId() == android.R.id.home) {
			return super.onOptionsItemSelected(item);
		} else {
			show_all = !show_all;
			this.adapter.sort();// 过滤
			this.adapter.notifyDataSetChanged();// 更新
			// invalidateOptionsMenu reruns onCreateOptionsMenu so the toggle label matches the new
			// show_all.
			mContext.invalidateOptionsMenu();// 刷新菜单
			return true;
		}
	}
}
