/*
 * Shows a list of possible friends kept in local storage, under a header row with a contacts badge
 * and two entry points for adding friends. refacsh sets the badge from the "friendInContacts"
 * counter and starts MyAsyncTask. MyAsyncTask fetches "user.query_invitation_list", saves the
 * parsed ProbableFriend list through NewFriendsDBHelper, and calls adapter.notifyDataSetChanged,
 * which rereads that store before redrawing. onActivityCreated must run before refacsh, because it
 * creates new_friends_count and adapter. Each row picks its action button from the friend's user
 * info, friend flag and invitation state; the button can accept an invitation, send one, or open
 * an SMS.
 */
package com.solsaren.honeycar.view.friends;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.NewFriendsDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.Invite;
import com.solsaren.honeycar.entity.InviteInfo;
import com.solsaren.honeycar.entity.ProbableFriend;
import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class NewFriendsFragment extends BaseFragment implements
		OnClickListener{
	/**
	 * Created in onActivityCreated; the list it serves is reloaded from NewFriendsDBHelper on
	 * every notifyDataSetChanged.
	 */
	private MyAdapter adapter;
	private LinearLayout layout_to_add_by_phone;
	private LinearLayout layout_to_add_by_search;
	/**
	 * Taken from mContext in onActivityCreated and reused by MyAdapter.getView, so rows can only
	 * be built after that callback.
	 */
	private LayoutInflater inflater;
	/**
	 * Badge in the header showing how many contacts were found; refacsh hides it when the stored
	 * count is not positive.
	 */
	private TextView new_friends_count;
	private ListView friend_invite_lv;

	/**
	 * Inflates the page and keeps only the list; the header and adapter are attached later, once
	 * mContext's inflater is available.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_friends_new_friend,
				container, false);
		friend_invite_lv = (ListView) v.findViewById(R.id.friend_invite_lv);
		return v;
	}

	/**
	 * The header comes from its own layout, inflated with no parent, which is why the
	 * InflateParams lint warning is suppressed.
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflater = mContext.getLayoutInflater();
		View head_view = inflater.inflate(
				R.layout.activity_friends_add_friend, null);
		new_friends_count = (TextView) head_view.findViewById(R.id.new_friends_count);
		layout_to_add_by_phone = (LinearLayout) head_view.findViewById(R.id.layout_to_add_by_phone);
		layout_to_add_by_search = (LinearLayout) head_view.findViewById(R.id.layout_to_add_by_search);
		
		layout_to_add_by_phone.setOnClickListener(this);
		layout_to_add_by_search.setOnClickListener(this);
		// The header is added before setAdapter, because older Android versions throw if
		// addHeaderView is called after an adapter is set.
		friend_invite_lv.addHeaderView(head_view);
		// The adapter constructor reads the stored list at once, so rows saved by an earlier load
		// appear before the network reply arrives.
		adapter = new MyAdapter();
		friend_invite_lv.setAdapter(adapter);
	}
	/**
	 * Example: a stored count of 3 shows "3"; a count of 0 blanks the badge and makes it
	 * INVISIBLE, so it still keeps its space in the header row.
	 */
	@Override
	public void refacsh() {
		int count = SPUtil.getUserinfo(mContext, "friendInContacts", 0);
		if(count > 0){
			new_friends_count.setText(count + "");
			new_friends_count.setVisibility(View.VISIBLE);
		}else{
			new_friends_count.setText("");
			new_friends_count.setVisibility(View.INVISIBLE);
		}
		// A new task per call, since an AsyncTask instance can be executed only once.
		MyAsyncTask task = new MyAsyncTask();
		task.execute();
	}
	@Override
	public void onSuccess(int requestId, String response) {
		
	}
	
	/**
	 * Takes no parameters; the request method name is fixed inside doInBackground.
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("user.query_invitation_list");
			
			JSONObject result = null;
			// On a protocol or IO error, the stack trace is printed and null is returned, and
			// onPostExecute then leaves the list as it is.
			try {
				result = HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result != null){
				// An empty string from isSuccess is taken to mean there is nothing to store, so
				// the current list stays.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if(!TextUtils.isEmpty(resultStr)){
					Gson gson = new Gson();
					// TypeToken keeps the element type ProbableFriend, which a plain List.class
					// would lose to erasure.
					List<ProbableFriend> list = gson.fromJson(
							resultStr,new TypeToken<List<ProbableFriend>>(){}.getType());
					
					// Saves before notifying, because notifyDataSetChanged reloads from the store;
					// in the reverse order the old rows would be drawn.
					NewFriendsDBHelper.setNewFriends(mContext,list);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Builds one transaction on the parent fragment's manager, with enter, exit, pop-enter and
	 * pop-exit animations. The chosen screen is added on top in R.id.fm_null, not swapped in, and
	 * the back stack entry lets Back return here. For other ids the transaction is never
	 * committed.
	 */
	@Override
	public void onClick(View v) {
		FragmentManager fm = getParentFragment().getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.dock_right_enter, 
				R.anim.dock_left_exit, 
				R.anim.dock_left_enter, 
				R.anim.dock_right_exit);
		switch (v.getId()) {
		case R.id.layout_to_add_by_search:
			ft.add(R.id.fm_null, new FriendsSearchFragment());
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.layout_to_add_by_phone:
			// Resets the contacts counter before opening the contacts screen, so the next refacsh
			// hides the badge.
			SPUtil.putUserinfo(mContext, "friendInContacts", 0);
			ft.add(R.id.fm_null,AddFriendsFragment.getInstance(2));
			ft.addToBackStack(null);
			ft.commit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears items already placed in the menu, so this screen keeps only what the superclass adds.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Binds each stored ProbableFriend to a row; the list is replaced as a whole by getList, never
	 * changed in place.
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Failed avatar loads fall back to icon_user_error, and images are cached in memory and on
		 * disk. RGB_565 drops alpha and uses two bytes per pixel instead of four.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.icon_user_error)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		class ViewHolder {
			public ImageView img_firends_main_item_user;
			public TextView friend_name;
			public TextView friend_screenName;
			public TextView friend_start;
			public LinearLayout friend_layout_user;
			public TextView friend_from_type;
			public TextView friend_message;
		}
		
		private static final String START_NOT_IS_FRIEND = "添加";// 添加好友
		private static final String START_ACCEPT = "接受";// 接受邀请
		private static final String START_IS_FRIEND = "已添加";// 已添加
		private static final String START_NO_REGISTER = "邀请";// 好友未注册
		private static final String START_ACCEPTING = "正在验证";// 正在验证
		
		/**
		 * Starts empty but is filled by the constructor's getList before the adapter is set on the
		 * list view.
		 */
		private List<ProbableFriend> list = new ArrayList<ProbableFriend>();
		public MyAdapter(){
			getList();
		}

		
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
			return position;
		}

		/**
		 * Reloads from NewFriendsDBHelper first, so every notification, including the one from
		 * MyAsyncTask, shows what is stored.
		 */
		@Override
		public void notifyDataSetChanged() {
			getList();
			super.notifyDataSetChanged();
		}
		
		private void getList(){
			list = NewFriendsDBHelper.getNewFriends(mContext);
		}

		/**
		 * Recycles rows through ViewHolder: a new view is inflated and tagged only when
		 * convertView is null, otherwise the holder is read back from the tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_friends_add_friend_by_phone_item, null);
				viewHolder.friend_name = (TextView) convertView.findViewById(R.id.friend_name);
				viewHolder.friend_screenName = (TextView) convertView.findViewById(R.id.friend_screenName);
				viewHolder.friend_start = (TextView) convertView.findViewById(R.id.friend_start);
				viewHolder.img_firends_main_item_user = (ImageView) convertView
						.findViewById(R.id.img_firends_main_item_user);
				viewHolder.friend_layout_user = (LinearLayout) convertView
						.findViewById(R.id.friend_layout_user);
				viewHolder.friend_from_type = (TextView) convertView.findViewById(R.id.friend_from_type);
				viewHolder.friend_message = (TextView) convertView.findViewById(R.id.friend_message);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final ProbableFriend cf = getItem(position);
			
			// Selects the source label for the row; values outside 1 to 4 set nothing.
			switch(cf.getType()){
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
				default:
					break;
			}
			
			// TextUtils.isEmpty is true for both null and "", so either gives the placeholder
			// nickname.
			viewHolder.friend_screenName.setText(TextUtils.isEmpty(cf.getName()) ? "未设置昵称":cf.getName());
			// An empty avatar URL shows the error icon directly; otherwise ImageLoader loads it
			// asynchronously with the options above.
			if(TextUtils.isEmpty(cf.getAvatar())){
				viewHolder.img_firends_main_item_user.setImageResource(R.drawable.icon_user_error);
			}else{
				ImageLoader.getInstance().displayImage(cf.getAvatar(), viewHolder.img_firends_main_item_user, options);
			}
			// The button is chosen in this order: no user info gives the SMS invite; a friend
			// gives the already-added label with no click; an invitation follows its state; no
			// invitation gives the add button with a message dialog.
			if(cf.getUserInfo() != null){
				
				viewHolder.friend_layout_user.setVisibility(View.VISIBLE);
				viewHolder.friend_message.setVisibility(View.GONE);
				viewHolder.friend_name.setText(cf.getUserInfo().getScreenName());
				
				if(cf.isFriend()){
					viewHolder.friend_start.setTextColor(mContext
							.getResources().getColor(R.color.Lightgrey2));
					viewHolder.friend_start.setText(START_IS_FRIEND);
					viewHolder.friend_start
							.setBackgroundResource(R.color.transparent);
					viewHolder.friend_start.setOnClickListener(null);
				}else{
					
					if(cf.getInvitation() != null){
						
						// State 1 splits on isInitiative. When true, it shows the verifying label
						// with no click. When false, it shows the invitation message in place of
						// the user layout and offers an accept button.
						viewHolder.friend_message.setText(cf.getInvitation().getMessage());
						
						switch(cf.getInvitation().getState()){
						case 1:
							if(cf.getInvitation().isInitiative()){
								viewHolder.friend_start.setTextColor(mContext
										.getResources().getColor(R.color.Lightgrey2));
								viewHolder.friend_start.setText(START_ACCEPTING);
								viewHolder.friend_start
										.setBackgroundResource(R.color.transparent);
								viewHolder.friend_start.setOnClickListener(null);
								viewHolder.friend_layout_user.setVisibility(View.VISIBLE);
								viewHolder.friend_message.setVisibility(View.GONE);
							}else{
								viewHolder.friend_layout_user.setVisibility(View.GONE);
								viewHolder.friend_message.setVisibility(View.VISIBLE);
								viewHolder.friend_start.setTextColor(mContext
										.getResources().getColor(R.color.white));
								viewHolder.friend_start.setText(START_ACCEPT);
								viewHolder.friend_start
										.setBackgroundResource(R.drawable.frame_blue_blue_5dp);
								viewHolder.friend_start
										.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(final View v) {
										
										// Uses cf, the friend this row was bound to, even if the
										// list reloads before the reply.
										new BaseAsyncTask(mContext){
											@Override
											protected JSONObject doInBackground(
													String... params) {
												RequestGson requestGson = new RequestGson();
												requestGson.setMethod("user.pass_invitation");
												Map<String, String> map = new HashMap<String, String>();
												map.put("inviteId", cf.getInvitation().getInvitationId());
												requestGson.setParams(map);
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
												if (result != null) {
													String str_result = HttpConnection
															.isSuccess(mContext,result);
													// Only a non-null reply with an empty result shows
													// the failure toast; a network error returns null
													// and shows nothing.
													if(TextUtils.isEmpty(str_result)){
														Toast.makeText(mContext,
																"添加失败", Toast.LENGTH_SHORT)
																.show();
													}else{
														((TextView)v).setTextColor(mContext
																.getResources().getColor(R.color.Lightgrey2));
														((TextView)v).setText(START_IS_FRIEND);
														v.setBackgroundResource(R.color.transparent);
														v.setOnClickListener(null);
														
														Gson gson = new Gson();
														InviteInfo inviteInfo = gson.fromJson(str_result, InviteInfo.class);
														
														cf.setInvitation(inviteInfo);
													}
												}
											}
											
										}.execute();
										
									}
								});
							}
							break;
							
						// State 2 is shown like an existing friend: grey label and no click.
						case 2:
							viewHolder.friend_start.setTextColor(mContext
									.getResources().getColor(R.color.Lightgrey2));
							viewHolder.friend_start.setText(START_IS_FRIEND);
							viewHolder.friend_start
									.setBackgroundResource(R.color.transparent);
							viewHolder.friend_start.setOnClickListener(null);
							break;
						// State 3 only removes the click listener; the text and style are left as
						// they are.
						case 3:
							viewHolder.friend_start.setOnClickListener(null);
							break;
						}
					}else{
						viewHolder.friend_start.setTextColor(mContext
								.getResources().getColor(R.color.white));
						viewHolder.friend_start.setText(START_NOT_IS_FRIEND);
						viewHolder.friend_start
								.setBackgroundResource(R.drawable.frame_green_green_5dp);
						viewHolder.friend_start
								.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(final View v) {
								
								View laert_view = LayoutInflater.from(mContext).inflate(
										R.layout.activity_dialog_text_edit, null);
								final EditText edit = (EditText) laert_view.findViewById(R.id.alert_edit);
								TextView text = (TextView) laert_view.findViewById(R.id.alert_text);
								
								text.setText("验证消息");
								
								edit.setInputType(InputType.TYPE_CLASS_TEXT);
								// Prefills the message with a greeting and the user's stored
								// screen name, then moves the cursor to the end of it.
								edit.setText("我是"+UserInfoDBHelper.getUserInfo(
										mContext, "screenname", ""));
								edit.setBackgroundResource(R.drawable.frame_lightgrey2_lightgrey_0dp);
								CharSequence context = edit.getText();
								if (context instanceof Spannable) {
									Spannable spanText = (Spannable) context;
									Selection.setSelection(spanText, context.length());
								}
								
								@SuppressWarnings("deprecation")
								AlertDialog.Builder alert_edit = new AlertDialog.Builder(
										mContext,R.style.CustomAlertDialogBackground)
										.setView(laert_view)
										.setTitle("好友申请")
										.setPositiveButton("确定",new DialogInterface.OnClickListener(){
													@Override
													public void onClick(DialogInterface dialog, int which) {
														final String message = edit.getText().toString();
														// An empty message sends nothing; the dialog still
														// closes, as AlertDialog dismisses itself after a
														// button click.
														if(message == null || "".equals(message))return;
														new BaseAsyncTask(mContext) {
															@Override
															protected JSONObject doInBackground(String... params) {
																// Uses the friend captured when the row was bound.
																User user = cf.getUserInfo();
																RequestGson requestGson = new RequestGson();
																requestGson.setMethod("user.invite_friend");
																Invite invite = new Invite();
																invite.setType(1);
																// Invite type 1 with the peer's account id as text;
																// the Invite object itself becomes the request
																// params.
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
																	String str_result = HttpConnection
																			.isSuccess(mContext, result);
																	if (TextUtils.isEmpty(str_result)) {
																		Toast.makeText(mContext, "添加失败",
																				Toast.LENGTH_SHORT).show();
																	} else {
																		((TextView)v).setTextColor(mContext
																				.getResources().getColor(R.color.Lightgrey2));
																		((TextView)v).setText(START_ACCEPTING);
																		v.setBackgroundResource(R.color.transparent);
																		v.setOnClickListener(null);
																		
																		Gson gson = new Gson();
																		InviteInfo inviteInfo = gson.fromJson(str_result, InviteInfo.class);
																		
																		cf.setInvitation(inviteInfo);
																	}
																}
															}

														}.execute();
													}
												}).setNegativeButton("取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
								alert_edit.show();
								
							}
								});
					}
					
				}
				
			}else{
				// With no user info, only the invite button stays useful; the name is blanked and
				// both the user layout and message are hidden.
				viewHolder.friend_layout_user.setVisibility(View.GONE);
				viewHolder.friend_message.setVisibility(View.GONE);
				viewHolder.friend_name.setText("");
				viewHolder.friend_start.setTextColor(mContext
						.getResources().getColor(R.color.white));
				viewHolder.friend_start.setText(START_NO_REGISTER);
				viewHolder.friend_start
						.setBackgroundResource(R.drawable.frame_green_green_5dp);
				viewHolder.friend_start
						.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Opens an SMS composer addressed to cf.getUid(), with a fixed body passed
						// in the "sms_body" extra.
						Uri smsToUri = Uri.parse("smsto:" + cf.getUid());
						Intent mIntent = new Intent(Intent.ACTION_SENDTO,smsToUri);
						mIntent.putExtra("sms_body", "车蜜测试");
						startActivity(mIntent);
					}
					
				});
			}
			return convertView;
		}
	}
}
