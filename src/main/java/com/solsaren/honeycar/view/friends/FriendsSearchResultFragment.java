/*
 * Searches for users by a keyword and shows the matches as a list where each row offers an action:
 * add a friend, accept an invitation, or invite an unregistered contact by SMS. getInstance stores
 * the keyword. onCreateView finds the list view, and onActivityCreated wires the adapter and
 * starts MyAsyncTask. That task calls "user.search", parses the reply into ProbableFriend objects,
 * replaces the shared list field and refreshes MyAdapter. Each row button starts its own
 * BaseAsyncTask ("user.pass_invitation" or "user.invite_friend") and, on success, restyles that
 * button and stores the returned invitation on the row's item.
 */
package com.solsaren.honeycar.view.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.Invite;
import com.solsaren.honeycar.entity.InviteInfo;
import com.solsaren.honeycar.entity.ProbableFriend;
import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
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

/**
 * 展示用户搜索匹配出用户列表
 */
public class FriendsSearchResultFragment extends BaseListViewFragment {
	/**
	 * The keyword to search for. It is set by getInstance but is null after the system recreates
	 * the fragment, so onActivityCreated reads it back from the arguments in that case.
	 */
	public String search_value;
	/**
	 * Starts empty, so the adapter reports zero rows until the search returns. MyAsyncTask
	 * replaces the whole reference rather than adding to it, and MyAdapter always reads through
	 * this field.
	 */
	private List<ProbableFriend> list = new ArrayList<ProbableFriend>();
	private PullToRefreshListView friend_search_lv;
	/**
	 * Created in onActivityCreated before the search task starts, so the task's onPostExecute can
	 * always call notifyDataSetChanged on it.
	 */
	private MyAdapter adapter;

	/**
	 * Sets the keyword on the instance and also keeps it in the arguments, so it is restored
	 * if the system recreates the fragment.
	 */
	public static FriendsSearchResultFragment getInstance(String search_value) {
		FriendsSearchResultFragment fragment = new FriendsSearchResultFragment();
		fragment.search_value = search_value;
		Bundle args = new Bundle();
		// The key must match the one read in onActivityCreated, or a recreated fragment searches
		// with a null keyword.
		args.putString("search_value", search_value);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void refacsh() {
	}

	@Override
	public void onSuccess(int requestId, String result) {

	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops any menu items already added by the host or earlier fragments, so this results
		// screen shows no inherited actions.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(
				R.layout.activity_friends_search_friend, container, false);
		// Kept in a field because onActivityCreated configures it later; onCreateView must run
		// first.
		friend_search_lv = (PullToRefreshListView) rootView
				.findViewById(R.id.friend_search_lv);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("搜索结果");
		setBackIcon();
		adapter = new MyAdapter();
		// Pull-to-refresh is off; the fragment runs exactly one search, when it is created.
		friend_search_lv.setMode(PullToRefreshBase.Mode.DISABLED);
		// emptyView comes from the base fragment; MyAsyncTask switches it between loading and
		// finished around the request.
		friend_search_lv.setEmptyView(emptyView);
		friend_search_lv.setAdapter(adapter);
		if (search_value == null && getArguments() != null) {
			search_value = getArguments().getString("search_value");
		}
		// The keyword becomes params[0] in doInBackground, where it is sent as the "keyword"
		// request parameter.
		new MyAsyncTask(mContext)
				.execute(search_value);
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving avatar memory.
		 * Cached copies are kept in memory and on disk, and a failed load falls back to the same
		 * error icon used for missing avatars.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.icon_user_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ProbableFriend getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since the list has no stable ids of its own.
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder;
			// View holder pattern: a new row is inflated and its child views looked up once, then
			// cached in the tag so recycled rows skip findViewById.
			if (contentView == null) {
				viewHolder = new ViewHolder();
				contentView = inflater
						.inflate(
								R.layout.activity_friends_add_friend_by_phone_item,
								null);
				viewHolder.friend_name = (TextView) contentView
						.findViewById(R.id.friend_name);
				viewHolder.friend_screenName = (TextView) contentView
						.findViewById(R.id.friend_screenName);
				viewHolder.friend_start = (TextView) contentView
						.findViewById(R.id.friend_start);
				viewHolder.img_firends_main_item_user = (ImageView) contentView
						.findViewById(R.id.img_firends_main_item_user);
				viewHolder.friend_layout_user = (LinearLayout) contentView
						.findViewById(R.id.friend_layout_user);
				viewHolder.friend_from_type = (TextView) contentView
						.findViewById(R.id.friend_from_type);
				viewHolder.friend_message = (TextView) contentView
						.findViewById(R.id.friend_message);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			final ProbableFriend cf = getItem(position);
			// Rows without a name show a placeholder label instead of an empty field.
			viewHolder.friend_screenName.setText(TextUtils
					.isEmpty(cf.getName()) ? "未设置昵称" : cf.getName());
			// An empty avatar URL sets the error icon directly instead of asking ImageLoader to
			// fail on it.
			if (TextUtils.isEmpty(cf.getAvatar())) {
				viewHolder.img_firends_main_item_user
						.setImageResource(R.drawable.icon_user_error);
			} else {
				ImageLoader.getInstance().displayImage(cf.getAvatar(),
						viewHolder.img_firends_main_item_user, options);
			}
			// The type tells which source the match came from (1 to 4), shown as a label before
			// the name.
			switch (cf.getType()) {
			case 1:
				viewHolder.friend_from_type.setText("车蜜:");
				break;
			case 2:
				viewHolder.friend_from_type.setText("手机通讯录:");
				break;
			case 3:
				viewHolder.friend_from_type.setText("QQ:");
				break;
			case 4:
				viewHolder.friend_from_type.setText("微博:");
				break;
			}
			// A row falls into one of four cases: no user info (unregistered, invite by SMS),
			// already a friend, an existing invitation handled by its state, or no invitation
			// (offer to add).
			if (cf.getUserInfo() != null) {
				viewHolder.friend_layout_user.setVisibility(View.VISIBLE);
				viewHolder.friend_message.setVisibility(View.GONE);
				viewHolder.friend_name.setText(cf.getUserInfo()
						.getScreenName());
				if (cf.isFriend()) {
					viewHolder.friend_start.setTextColor(mContext
							.getResources().getColor(R.color.Lightgrey2));
					viewHolder.friend_start.setText(START_IS_FRIEND);
					viewHolder.friend_start
							.setBackgroundResource(R.color.transparent);
					// Listeners are cleared explicitly because a recycled row may still carry one
					// set for another item.
					viewHolder.friend_start.setOnClickListener(null);
				} else {
					if (cf.getInvitation() != null) {
						viewHolder.friend_message.setText(cf.getInvitation()
								.getMessage());
						// State 1 is a pending invitation, state 2 is an accepted one, and state 3
						// only removes the click action.
						switch (cf.getInvitation().getState()) {
						case 1:
							// When the current user sent the invitation, the row shows a passive
							// waiting label. Otherwise it shows the invitation message with an
							// accept button.
							boolean isMe = cf.getInvitation().isInitiative();
							if (isMe) {
								viewHolder.friend_start.setTextColor(mContext
										.getResources().getColor(
												R.color.Lightgrey2));
								viewHolder.friend_start
										.setText(START_ACCEPTING);
								viewHolder.friend_start
										.setBackgroundResource(R.color.transparent);
								viewHolder.friend_start.setOnClickListener(null);
								viewHolder.friend_layout_user.setVisibility(View.VISIBLE);
								viewHolder.friend_message.setVisibility(View.GONE);
							} else {
								viewHolder.friend_layout_user.setVisibility(View.GONE);
								viewHolder.friend_message.setVisibility(View.VISIBLE);
								viewHolder.friend_start.setTextColor(mContext
										.getResources().getColor(R.color.white));
								viewHolder.friend_start.setText(START_ACCEPT);
								viewHolder.friend_start
										.setBackgroundResource(R.drawable.frame_blue_blue_5dp);
								viewHolder.friend_start
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(final View v) {
												// cf and position are final captures, so the task
												// acts on the row that was tapped even if the view
												// is recycled later.
												new BaseAsyncTask(mContext) {

													@Override
													protected JSONObject doInBackground(
															String... params) {
														RequestGson RequestGson = new RequestGson();
														RequestGson
																.setMethod("user.pass_invitation");

														Map<String, String> map = new HashMap<String, String>();
														// The server identifies the invitation to accept by
														// its id.
														map.put("inviteId", cf.getInvitation().getInvitationId());
														RequestGson
																.setParams(map);
														try {
															return HttpConnection
																	.content2Http(RequestGson);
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
														// A null result means an exception was caught in
														// doInBackground; nothing is shown to the user in
														// that case.
														if (result != null) {
															String str_result = HttpConnection
																	.isSuccess(
																			mContext,
																			result);
															// isSuccess returns an empty string when the server
															// reports failure, which is shown as an "add failed"
															// toast.
															if (TextUtils
																	.isEmpty(str_result)) {
																Toast.makeText(
																		mContext,
																		"添加失败",
																		0).show();
															} else {
																((TextView) v)
																		.setTextColor(mContext
																				.getResources()
																				.getColor(
																						R.color.Lightgrey2));
																((TextView) v)
																		.setText(START_IS_FRIEND);
																// The tapped view is restyled directly, without
																// notifyDataSetChanged. Removing the listener
																// prevents a second accept request.
																v.setBackgroundResource(R.color.transparent);
																v.setOnClickListener(null);
																Gson gson = new Gson();
																InviteInfo inviteInfo = gson
																		.fromJson(
																				str_result,
																				InviteInfo.class);
																// The returned invitation replaces the old one on
																// the item, so when this row is bound again it draws
																// from the new state.
																getItem(position)
																		.setInvitation(inviteInfo);
															}
														}
													}
												}.execute();
											}
										});
							}
							break;
						case 2:
							viewHolder.friend_start.setTextColor(mContext
									.getResources()
									.getColor(R.color.Lightgrey2));
							viewHolder.friend_start.setText(START_IS_FRIEND);
							viewHolder.friend_start
									.setBackgroundResource(R.color.transparent);
							viewHolder.friend_start.setOnClickListener(null);
							break;
						case 3:
							viewHolder.friend_start.setOnClickListener(null);
							break;
						default:
							break;
						}
					} else {
						// No invitation yet: a green add button opens a dialog for the
						// verification message.
						viewHolder.friend_start.setTextColor(mContext
								.getResources().getColor(R.color.white));
						viewHolder.friend_start.setText(START_NOT_IS_FRIEND);
						viewHolder.friend_start
								.setBackgroundResource(R.drawable.frame_green_green_5dp);
						viewHolder.friend_start
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(final View v) {
										View laert_view = LayoutInflater.from(
												mContext).inflate(
												R.layout.activity_dialog_text_edit,
												null);
										final EditText edit = (EditText) laert_view
												.findViewById(R.id.alert_edit);
										((TextView) laert_view
												.findViewById(R.id.alert_text))
												.setText("验证消息");
										edit.setInputType(InputType.TYPE_CLASS_TEXT);
										edit.setText("我是"
												+ UserInfoDBHelper.getUserInfo(
														mContext,
														"screenname",
														""));
										// The edit box gets its own border drawable.
										edit.setBackgroundResource(R.drawable.frame_lightgrey2_lightgrey_0dp);
										
										// Put the cursor at the end of the prefilled text
										CharSequence text = edit.getText();
										if (text instanceof Spannable) {
											Spannable spanText = (Spannable)text;
											Selection.setSelection(spanText, text.length());
										}
										
										new AlertDialog.Builder(
												mContext,
												R.style.CustomAlertDialogBackground)
												.setView(laert_view)
												.setTitle("好友申请")
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																final String message = edit
																		.getText()
																		.toString();
																// An empty message sends nothing. The dialog still
																// closes, because AlertDialog buttons dismiss it
																// after their listener runs.
																if (message != null
																		&& !""
																				.equals(message)) {

																	new BaseAsyncTask(
																			mContext) {
																		@Override
																		protected JSONObject doInBackground(
																				String... params) {
																			// The peer is read from the list item at request
																			// time, and its account id is sent as a string via
																			// the + "" concatenation.
																			final User user = getItem(
																					position)
																					.getUserInfo();
																			RequestGson RequestGson = new RequestGson();
																			RequestGson
																					.setMethod("user.invite_friend");
																			Invite invite = new Invite();
																			// Type 1 is passed through to the server unchanged.
																			invite.setType(1);
																			invite.setPeerId(user
																					.getAccountId()
																					+ "");
																			invite.setMessage(message);
																			RequestGson
																					.setParams(invite);
																			try {
																				return HttpConnection
																						.content2Http(RequestGson);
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
																			// As with accepting, a null result means the request
																			// threw and is silently ignored.
																			if (result != null) {
																				String str_result = HttpConnection
																						.isSuccess(
																								mContext,
																								result);
																				if (TextUtils
																						.isEmpty(str_result)) {
																					Toast.makeText(
																							mContext,
																							"添加失败",
																							0).show();
																				} else {
																					((TextView) v)
																							.setTextColor(mContext
																									.getResources()
																									.getColor(
																											R.color.Lightgrey2));
																					((TextView) v)
																							.setText(START_ACCEPTING);
																					// On success the button shows the waiting label and
																					// loses its listener, the same look a sent
																					// invitation gets when the row is redrawn from state
																					// 1.
																					v.setBackgroundResource(R.color.transparent);
																					v.setOnClickListener(null);
																					Gson gson = new Gson();
																					InviteInfo inviteInfo = gson
																							.fromJson(
																									str_result,
																									InviteInfo.class);
																					getItem(position)
																							.setInvitation(inviteInfo);
																				}
																			}
																		}
																	}.execute();
																}
															}
														})
												.setNegativeButton(
														"取消",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).show();
									}
								});
					}
				}
			} else {
				// Unregistered contact: the user block and message are hidden, the name is cleared
				// for recycled rows, and an orange invite button is shown.
				viewHolder.friend_layout_user.setVisibility(View.GONE);
				viewHolder.friend_message.setVisibility(View.GONE);
				viewHolder.friend_name.setText("");
				viewHolder.friend_start.setTextColor(mContext.getResources()
						.getColor(R.color.white));
				viewHolder.friend_start.setText(START_NO_REGISTER);
				viewHolder.friend_start
						.setBackgroundResource(R.drawable.frame_orange_orange_5dp);
				viewHolder.friend_start.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only phone-contact matches (type 2) react to the invite button. For
						// these, the uid is used as the phone number in an smsto: URI so the SMS
						// app opens addressed to it.
						switch (cf.getType()) {
						case 2:
							Uri smsToUri = Uri.parse("smsto:" + cf.getUid());
							Intent intent = new Intent(Intent.ACTION_SENDTO,
									smsToUri);
							// The body includes the user's share code from the local database, or
							// an empty string if none is stored.
							intent.putExtra(
									"sms_body",
									"Hi，我正在玩【车蜜】，天天送油的APP。使用我的邀请码【"
											+ UserInfoDBHelper.getUserInfo(
													mContext,
													"sharecode",
													"")
											+ "】"
											+ "，就可以获得一份惊喜好礼，快来一起加油吧!"
											+ "下载地址：http://app-download.example/get");
							startActivity(intent);
							break;
						}
					}
				});
			}
			return contentView;
		}

		/**
		 * Caches a row's child views so getView can rebind them without looking them up again.
		 */
		class ViewHolder {
			public ImageView img_firends_main_item_user;
			public TextView friend_name;
			public TextView friend_screenName;
			public TextView friend_start;
			public LinearLayout friend_layout_user;
			public TextView friend_from_type;
			public TextView friend_message;
		}

		/**
		 * Button labels used for the row states.
		 */
		private static final String START_IS_FRIEND = "已添加";
		private static final String START_NOT_IS_FRIEND = "添加";
		private static final String START_NO_REGISTER = "邀请";
		private static final String START_ACCEPT = "接受";
		private static final String START_ACCEPTING = "正在验证";
	}

	/**
	 * Runs the keyword search off the main thread and loads the results into the list.
	 */
	class MyAsyncTask extends BaseAsyncTask {

		public MyAsyncTask(Activity mContext) {
			super(mContext);
		}

		@Override
		protected void onPreExecute() {
			// The loading state is shown before the request starts, so the empty view does not
			// briefly claim there are no results.
			emptyView.loading();
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson RequestGson = new RequestGson();
			RequestGson.setMethod("user.search");
			Map<String, String> map = new HashMap<String, String>();
			// Only the first argument is used as the search keyword.
			map.put("keyword", params[0]);
			RequestGson.setParams(map);
			try {
				return HttpConnection.content2Http(RequestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Loading ends before the result is checked, so the indicator stops even when the
			// request failed or returned nothing.
			emptyView.success();
			super.onPostExecute(result);
			if (result != null) {
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (!TextUtils.isEmpty(resultStr)) {
					Gson gson = new Gson();
					// A TypeToken is required because a generic List type cannot be passed as a
					// class literal. The parsed list replaces the field, and the adapter then
					// reads the new rows.
					list = gson.fromJson(resultStr,
							new TypeToken<List<ProbableFriend>>() {
							}.getType());
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
