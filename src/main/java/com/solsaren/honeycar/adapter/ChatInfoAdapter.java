/*
 * Renders one conversation in a ListView, turning each Message into either a system notice or a
 * chat bubble on the friend's or the current user's side, with text, red-packet and
 * red-packet-claimed variants. getView picks the row layout from friendType, the sender id and
 * msg_type, and wires click handlers that open the friend's profile fragment or call
 * openRedPacket. openRedPacket hands the packet to the red-packet UI library together with the
 * auth token loaded in the constructor. On success it starts SendRedPacket to post a claim message
 * and passes the same JSON to ChatInfoFragment. SendRedPacket may write the static
 * ChatInfoFragment.begin_id, which this adapter shares with that fragment.
 */
package com.solsaren.honeycar.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.Message;
import com.solsaren.honeycar.entity.Msg;
import com.solsaren.honeycar.entity.RedPacket;
import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.util.StringUtil;
import com.solsaren.honeycar.view.chat.ChatInfoFragment;
import com.solsaren.honeycar.view.friends.FriendsInfoFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketui.utils.RPOpenPacketUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class ChatInfoAdapter extends BaseAdapter {

	private List<Message> mlist;
	private Context mContext;
	private User friendUser;
	/**
	 * A value of 1 selects the system-notice layout for every row; any other value renders
	 * ordinary chat rows.
	 */
	private int friendType;
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private Gson gson;
	/**
	 * Red-packet auth values are read once from SPUtil in the constructor and passed to every
	 * openRedPacket call, so values stored later are not seen until a new adapter is built.
	 */
	private TokenData tokenData;

	/**
	 * mContext must be a FragmentActivity, because the avatar and red-packet click handlers cast
	 * it to reach the support fragment manager. mlist is held by reference, not copied, so later
	 * changes to it appear after notifyDataSetChanged.
	 */
	public ChatInfoAdapter(Context mContext, List<Message> mlist,
			int friendType, User friendUser) {
		super();
		this.friendType = friendType;
		this.mlist = mlist;
		this.mContext = mContext;
		this.friendUser = friendUser;

		inflater = LayoutInflater.from(mContext);
		gson = new Gson();
		// Failed avatar loads show the error icon, and RGB_565 uses half the bitmap memory of
		// ARGB_8888 at the cost of transparency.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.icon_user_error)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		tokenData = new TokenData();
		tokenData.authPartner = SPUtil.getUserinfo(mContext, "authPartner", "");
		tokenData.appUserId = SPUtil.getUserinfo(mContext, "appUserId", "");
		tokenData.authTimestamp = SPUtil.getUserinfo(mContext,"authTimestamp", "");
		tokenData.authSign = SPUtil.getUserinfo(mContext, "authSign", "");
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when messages are inserted above a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Rows are recycled: the holder caches every child view once per inflated row, so each
		// branch below must reset the visibility of every part it relies on, or a recycled row
		// keeps the previous message's layout.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat_info, null);
			vh = new ViewHolder();

			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// 消息
			vh.layout_chat_msg = (LinearLayout) convertView
					.findViewById(R.id.layout_chat_msg);
			// 系统消息
			vh.layout_system_msg = (LinearLayout) convertView
					.findViewById(R.id.layout_system_msg);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_message = (TextView) convertView
					.findViewById(R.id.tv_message);
			vh.ly_title = (LinearLayout) convertView.findViewById(R.id.ly_title);

			// 好友
			vh.iv_headphoto_friend = (ImageView) convertView
					.findViewById(R.id.iv_headphoto_friend);
			vh.layout_red_packet_friend = (LinearLayout) convertView
					.findViewById(R.id.layout_red_packet_friend);
			vh.layout_txt_friend = (LinearLayout) convertView
					.findViewById(R.id.layout_txt_friend);

			vh.tv_greetings_frind = (TextView) convertView
					.findViewById(R.id.tv_greetings_frind);
			vh.tv_content_friend = (TextView) convertView
					.findViewById(R.id.tv_content_friend);
			vh.layout_red_packet_prompt = (LinearLayout) convertView
					.findViewById(R.id.layout_red_packet_prompt);
			vh.tv_receive_title = (TextView) convertView
					.findViewById(R.id.tv_receive_title);
			vh.tv_red_packet = (TextView) convertView
					.findViewById(R.id.tv_red_packet);
			vh.layout_chat_msg_friend = (LinearLayout) convertView
					.findViewById(R.id.layout_chat_msg_friend);

			// 我的
			vh.layout_chat_msg_my = (LinearLayout) convertView
					.findViewById(R.id.layout_chat_msg_my);
			vh.iv_headphoto_my = (ImageView) convertView
					.findViewById(R.id.iv_headphoto_my);
			vh.layout_red_packet_my = (LinearLayout) convertView
					.findViewById(R.id.layout_red_packet_my);
			vh.layout_txt_my = (LinearLayout) convertView
					.findViewById(R.id.layout_txt_my);

			vh.tv_greetings_my = (TextView) convertView
					.findViewById(R.id.tv_greetings_my);
			vh.tv_content_my = (TextView) convertView
					.findViewById(R.id.tv_content_my);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Message msg = mlist.get(position);
		// The first row always shows its time. Later rows show it only when at least 180000 ms
		// have passed since the previous message: a gap of 179000 ms hides it, and a gap of 180000
		// ms shows it.
		if (position == 0) {
			vh.tv_time.setVisibility(View.VISIBLE);
			vh.tv_time.setText(FormatUtil.getChatTime(msg.getSendTime()));
		} else if (position < mlist.size()) {
			// 与上一条消息间隔三分钟以上才显示时间
			long lastTime = msg.getSendTime() - mlist.get(position - 1).getSendTime();
			if (lastTime >= 3 * 60 * 1000) {
				vh.tv_time.setVisibility(View.VISIBLE);
				vh.tv_time.setText(FormatUtil.getChatTime(msg.getSendTime()));
			} else {
				vh.tv_time.setVisibility(View.GONE);
			}
		}

		if (friendType == 1) { // 系统消息
			vh.layout_chat_msg.setVisibility(View.GONE);
			vh.layout_system_msg.setVisibility(View.VISIBLE);
			
			try {
				// System content is JSON for Msg, and an empty title hides the title bar. Any
				// exception here is caught and printed, so a bad payload does not stop the list
				// from drawing.
				Msg systemMsg = gson.fromJson(msg.getContent(), Msg.class);
				if (TextUtils.isEmpty(systemMsg.getTitle())) {
					vh.ly_title.setVisibility(View.GONE);
				} else {
					vh.ly_title.setVisibility(View.VISIBLE);				
					vh.tv_title.setText(systemMsg.getTitle());
				}
				vh.tv_message.setText(StringUtil.ToDBC(systemMsg.getMessage()));				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else { // 聊天信息
			vh.layout_system_msg.setVisibility(View.GONE);
			vh.layout_chat_msg.setVisibility(View.VISIBLE);
			// The sender id is compared as a string with the friend's numeric account id, so "42"
			// matches account 42. Every other sender, including null, is treated as the current
			// user.
			if (TextUtils.equals(msg.getFrom(), "" + friendUser.getAccountId())) { // 好友发送的消息
				vh.layout_chat_msg_friend.setVisibility(View.VISIBLE);
				vh.layout_chat_msg_my.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						friendUser.getAvatar(), vh.iv_headphoto_friend, options);
				vh.iv_headphoto_friend.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Adds the friend's profile on top, in the fm_null container, and pushes
						// the transaction onto the back stack, so Back pops it with the reverse
						// animations.
						FragmentManager fm = ((FragmentActivity) mContext)
								.getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.setCustomAnimations(R.anim.dock_right_enter,
								R.anim.dock_left_exit, R.anim.dock_left_enter,
								R.anim.dock_right_exit);
						ft.add(R.id.fm_null,
								FriendsInfoFragment.getInstance(friendUser
										.getAccountId()));
						ft.addToBackStack(null);
						ft.commit();
					}
				});

				// msg_type 0 is plain text, 1 is a red packet with a clickable greeting and 2 is a
				// claim notice; other values change no child visibility.
				switch (msg.getMsg_type()) {
				case 0:
					vh.layout_txt_friend.setVisibility(View.VISIBLE);
					vh.layout_red_packet_prompt.setVisibility(View.GONE);
					vh.layout_red_packet_friend.setVisibility(View.GONE);
					vh.tv_content_friend.setText(StringUtil.ToDBC(msg
							.getContent()));
					break;
				case 1:

					vh.layout_red_packet_friend.setVisibility(View.VISIBLE);
					vh.layout_txt_friend.setVisibility(View.GONE);
					vh.layout_red_packet_prompt.setVisibility(View.GONE);
					// The packet is parsed once while the row is bound and captured by the click
					// handler, so a click opens the packet as it was when the row was drawn.
					final RedPacket redPacket = gson.fromJson(
							msg.getContent(), RedPacket.class);
					vh.tv_greetings_frind
							.setText(redPacket.getGreetings());
					vh.layout_red_packet_friend
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									openRedPacket(redPacket, msg.getFrom(),
											msg.getMsg_type());
								}
							});
					break;
				// A claim notice hides both chat sides and shows only the prompt row. Here the
				// friend sent it, so the friend claimed the current user's packet; its JSON is
				// parsed only when tapped.
				case 2:
					vh.layout_red_packet_prompt.setVisibility(View.VISIBLE);
					vh.layout_chat_msg_friend.setVisibility(View.GONE);
					vh.layout_chat_msg_my.setVisibility(View.GONE);
					vh.tv_receive_title
							.setText(friendUser.getScreenName() + "领取了你的");
					vh.tv_red_packet.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RedPacket rpk = gson.fromJson(msg.getContent(),
									RedPacket.class);
							openRedPacket(rpk, msg.getFrom(), msg.getMsg_type());
						}
					});
					break;

				default:
					break;
				}

			} else { // 自己发送的消息
				vh.layout_chat_msg_friend.setVisibility(View.GONE);
				vh.layout_chat_msg_my.setVisibility(View.VISIBLE);
				// The current user's avatar comes from the local user table rather than from
				// friendUser.
				ImageLoader.getInstance().displayImage(
						UserInfoDBHelper.getUserInfo(mContext, "avatar", ""),
						vh.iv_headphoto_my, options);
				switch (msg.getMsg_type()) {
				case 0:
					vh.layout_txt_my.setVisibility(View.VISIBLE);
					vh.layout_red_packet_prompt.setVisibility(View.GONE);
					vh.layout_red_packet_my.setVisibility(View.GONE);
					vh.tv_content_my.setText(StringUtil.ToDBC(msg.getContent()));
					break;
				case 1:

					vh.layout_red_packet_my.setVisibility(View.VISIBLE);
					vh.layout_txt_my.setVisibility(View.GONE);
					vh.layout_red_packet_prompt.setVisibility(View.GONE);
					final RedPacket redPacket = gson.fromJson(
							msg.getContent(), RedPacket.class);
					vh.tv_greetings_my.setText(redPacket.getGreetings());
					vh.layout_red_packet_my
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									openRedPacket(redPacket, msg.getFrom(),
											msg.getMsg_type());
								}
							});
					break;
				case 2:
					vh.layout_red_packet_prompt.setVisibility(View.VISIBLE);
					vh.layout_chat_msg_friend.setVisibility(View.GONE);
					vh.layout_chat_msg_my.setVisibility(View.GONE);
					// This mirrors the friend case: the current user sent the notice, so the text
					// says the user claimed the friend's packet.
					vh.tv_receive_title.setText("你领取了"
							+ friendUser.getScreenName() + "的");
					vh.tv_red_packet.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RedPacket rpk = gson.fromJson(msg.getContent(),
									RedPacket.class);
							openRedPacket(rpk, msg.getFrom(), msg.getMsg_type());
						}
					});
					break;

				default:
					break;
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		// 消息
		LinearLayout layout_chat_msg;
		// 系统消息
		LinearLayout layout_system_msg;
		TextView tv_title;
		TextView tv_message;
		LinearLayout ly_title;
		// 好友
		ImageView iv_headphoto_friend;
		LinearLayout layout_txt_friend;
		TextView tv_greetings_frind;
		TextView tv_content_friend;
		LinearLayout layout_red_packet_friend;
		LinearLayout layout_red_packet_prompt;
		TextView tv_receive_title;
		TextView tv_red_packet;
		LinearLayout layout_chat_msg_friend;

		// 我的
		LinearLayout layout_chat_msg_my;
		ImageView iv_headphoto_my;
		LinearLayout layout_txt_my;
		LinearLayout layout_red_packet_my;
		TextView tv_greetings_my;
		TextView tv_content_my;
	}

	/**
	 * Builds a RedPacketInfo for the library, then opens it with tokenData. The direction and the
	 * receiver's avatar and nickname are chosen from msg_type and from who sent the message. For a
	 * packet message (1), one from the friend is RECEIVE with the user's own profile, and one from
	 * the user is SEND with the friend's. For a claim notice (2) the directions flip, since a
	 * notice from the friend concerns a packet the user sent. Any other msg_type leaves the
	 * direction unset.
	 */
	private void openRedPacket(final RedPacket redPacket, String from,
			int msg_type) {
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setCanceledOnTouchOutside(false);
		RedPacketInfo redPacketInfo = new RedPacketInfo();
		redPacketInfo.moneyID = redPacket.getMoneyID();
		if (msg_type == 1) {
			if (TextUtils.equals(from, "" + friendUser.getAccountId())) {
				redPacketInfo.moneyMsgDirect = "RECEIVE";
				redPacketInfo.toAvatarUrl = UserInfoDBHelper.getUserInfo(
						mContext, "avatar", "");
				redPacketInfo.toNickName = UserInfoDBHelper.getUserInfo(
						mContext, "screenname", "");
			} else {
				redPacketInfo.moneyMsgDirect = "SEND";
				redPacketInfo.toAvatarUrl = friendUser.getAvatar();
				redPacketInfo.toNickName = friendUser.getScreenName();
			}
		} else if (msg_type == 2) {
			if (TextUtils.equals(from, "" + friendUser.getAccountId())) {
				redPacketInfo.moneyMsgDirect = "SEND";
				redPacketInfo.toAvatarUrl = friendUser.getAvatar();
				redPacketInfo.toNickName = friendUser.getScreenName();
			} else {
				redPacketInfo.moneyMsgDirect = "RECEIVE";
				redPacketInfo.toAvatarUrl = UserInfoDBHelper.getUserInfo(
						mContext, "avatar", "");
				redPacketInfo.toNickName = UserInfoDBHelper.getUserInfo(
						mContext, "screenname", "");
			}

		}

		redPacketInfo.chatType = 1;
		// The library drives the progress dialog through showLoading and hideLoading, and reports
		// failures with a message that is shown in a dialog.
		RPOpenPacketUtil.getInstance().openRedPacket(redPacketInfo, tokenData,
				(FragmentActivity) mContext,
				new RPOpenPacketUtil.RPOpenPacketCallBack() {
					@Override
					public void onSuccess(String senderId,
							String senderNickname) {
						// After a successful open, the packet JSON goes out as a type 2 message
						// twice: SendRedPacket posts it to the server, and it is also handed to
						// ChatInfoFragment.bindingSendMessage.
						new SendRedPacket(mContext, gson.toJson(redPacket))
								.execute();
						ChatInfoFragment.bindingSendMessage(mContext,
								gson.toJson(redPacket), 2);
					}

					@Override
					public void showLoading() {
						progressDialog.show();
						System.out.println("showLoading()加载中。。。");

					}

					@Override
					public void hideLoading() {
						progressDialog.hide();
						System.out.println("hideLoading()加载完成。。。");
					}

					@Override
					public void onError(String code, String message) {
						DialogUtil.showMsg(mContext, message);
					}
				});
	}

	/**
	 * Posts one im.send_msg request to the friend, carrying the packet JSON as a type 2 claim
	 * notice.
	 */
	class SendRedPacket extends BaseAsyncTask {
		String content;

		public SendRedPacket(Context mContext, String content) {
			super(mContext);
			this.content = content;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("im.send_msg");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("to", friendUser.getAccountId());
			map.put("msg_type", 2);
			map.put("content", content);

			requestGson.setParams(map);
			try {
				return HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Network errors are printed and the task yields null, which onPostExecute skips.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				String resultStr = HttpConnection.isSuccess(mContext, result);
				// begin_id is shared static state in ChatInfoFragment. It takes the value returned
				// by HttpConnection.isSuccess only while it still holds "0", so later sends never
				// overwrite it.
				if (TextUtils.equals("0", ChatInfoFragment.begin_id)) {
					ChatInfoFragment.begin_id = resultStr;
				}
			}
		}
	}
}
