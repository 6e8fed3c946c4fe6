/*
 * Shows the signed-in user's profile page. onCreateView binds the widgets, and onActivityCreated
 * fills them from the locally stored User via setPagerInfo and wires every row to onClick. onClick
 * pushes a detail fragment onto R.id.fm_null with a back-stack entry. Three background requests
 * feed the page: user.query_gas_card updates the oil-card label, user.query_user_state (run from
 * refacsh) refreshes the stored User and Car and then redraws, and user.query_delivery_list fills
 * the delivery list handed to the address picker. Badge dots come from integer counters kept
 * through SPUtil and are redrawn by setNewFriendsCount, either on refacsh or on a local
 * NEW_USER_COUNT broadcast.
 */
package com.solsaren.honeycar.view.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.MessageDBHelper;
import com.solsaren.honeycar.entity.Car;
import com.solsaren.honeycar.entity.Delivery;
import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.ImageViewUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.pay.AddressSelectFragment;
import com.solsaren.honeycar.view.user.goodsbox.GoodsBoxFragment;
import com.solsaren.honeycar.view.user.guide.AuthenticationInfoFragment;
import com.solsaren.honeycar.view.user.guide.CarInfoFragment;
import com.solsaren.honeycar.view.user.guide.UserInfoFragment;
import com.solsaren.honeycar.view.user.intercalate.IntercalateFragment;
import com.solsaren.honeycar.view.user.myorder.OilCardFragment;
import com.solsaren.honeycar.view.user.myorder.OtherFragment;
import com.solsaren.honeycar.view.user.myorder.ReturnOilGoodsFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment1 extends BaseFragment implements View.OnClickListener,
		Irefacesh {
	/**
	 * Local broadcast action that makes the fragment re-read its badge counters; the receiver for
	 * it is only registered in onActivityCreated when list already holds deliveries.
	 */
	public static final String NEW_USER_COUNT = "new_user_count";
	// 配置界面的设置
	private TextView tv_screenName;// 昵称
	/**
	 * Created in onActivityCreated; onCreateOptionsMenu adds no message item while it is still
	 * null.
	 */
	private MessageDBHelper messageDBHelper;
	private RelativeLayout config_layout_advice;
	private RelativeLayout config_layout_goodsreceiptaddress;
	private RelativeLayout config_layout_intercalate;
	private RelativeLayout config_layout_contact;
	private LinearLayout config_layout_user;
	private FrameLayout config_layout_oilcard;
	private FrameLayout config_layout_back_goods;
	private FrameLayout config_layout_other;
	private TextView config_tv_car;
	private FrameLayout config_tv_attestation;
	private FrameLayout config_tv_ibox;
	private TextView user_oil_card;

	private CheckBox friend_drivinglicense;
	private CheckBox friend_carlicense;
	private CheckBox friend_bindsn;

	/**
	 * Badge dots beside each entry, shown or hidden by setNewFriendsCount.
	 */
	private TextView message_for_self_ibox;
	private TextView message_for_self_attestation;
	private TextView message_for_self_oilcard;
	private TextView message_for_self_goodsreceipt;
	private TextView message_for_self_other;
	/**
	 * Delivery addresses from user.query_delivery_list; GetAddressAsyncTask replaces the reference
	 * rather than filling it, and onClick passes whatever list the field refers to at click time.
	 */
	private List<Delivery> list = new ArrayList<Delivery>();
	private BroadcastReceiver user_count_receiver;
	private IntentFilter filter;
	private ImageView config_user_img;
	private RelativeLayout rlayout_chemi_oil_card;

	/**
	 * Latest Car parsed by MyAsyncTask, saved alongside it via SPUtil.SetLocationCarInfo.
	 */
	private Car car; 

	/**
	 * Replaced by setPagerInfo with the stored user and by MyAsyncTask with the server's copy.
	 */
	private User user = new User();

	/**
	 * Only looks up views; listeners and content are attached later in onActivityCreated.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.activity_config_main1, container, false);
		config_tv_car = (TextView) v.findViewById(R.id.config_tv_car) ;
		tv_screenName = (TextView) v.findViewById(R.id.tv_screenName);
		user_oil_card = (TextView) v.findViewById(R.id.user_oil_card);
		message_for_self_ibox = (TextView) v
				.findViewById(R.id.message_for_self_ibox);
		message_for_self_attestation = (TextView) v
				.findViewById(R.id.message_for_self_attestation);
		message_for_self_oilcard = (TextView) v
				.findViewById(R.id.message_for_self_oilcard);
		message_for_self_goodsreceipt = (TextView) v
				.findViewById(R.id.message_for_self_goodsreceipt);
		message_for_self_other = (TextView) v
				.findViewById(R.id.message_for_self_other);
		config_user_img = (ImageView) v.findViewById(R.id.config_user_img);
		config_layout_advice = (RelativeLayout) v
				.findViewById(R.id.config_layout_advice);
		rlayout_chemi_oil_card = (RelativeLayout) v.findViewById(R.id.rlayout_chemi_oil_card);
		config_layout_goodsreceiptaddress = (RelativeLayout) v
				.findViewById(R.id.config_layout_goodsreceiptaddress);
		config_layout_intercalate = (RelativeLayout) v
				.findViewById(R.id.config_layout_intercalate);
		config_layout_contact = (RelativeLayout) v
				.findViewById(R.id.config_layout_contact);
		config_layout_user = (LinearLayout) v
				.findViewById(R.id.config_layout_user);
		config_layout_oilcard = (FrameLayout) v
				.findViewById(R.id.config_layout_oilcard);
		config_layout_back_goods = (FrameLayout) v
				.findViewById(R.id.config_layout_back_goods);
		config_layout_other = (FrameLayout) v
				.findViewById(R.id.config_layout_other);
		config_tv_ibox = (FrameLayout) v.findViewById(R.id.config_tv_ibox);
		config_tv_attestation = (FrameLayout) v
				.findViewById(R.id.config_tv_attestation);
		friend_drivinglicense = (CheckBox) v
				.findViewById(R.id.friend_drivinglicense);
		friend_carlicense = (CheckBox) v.findViewById(R.id.friend_carlicense);
		friend_bindsn = (CheckBox) v.findViewById(R.id.friend_bindsn);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		messageDBHelper = new MessageDBHelper(mContext);
		// Fills name, avatar, oil card and the three honor check boxes from stored data before any
		// click can open a child page.
		setPagerInfo();

		config_tv_car.setOnClickListener(this);
		config_tv_attestation.setOnClickListener(this);
		config_tv_ibox.setOnClickListener(this);
		config_layout_advice.setOnClickListener(this);
		config_layout_oilcard.setOnClickListener(this);
		config_layout_back_goods.setOnClickListener(this);
		config_layout_other.setOnClickListener(this);
		config_layout_user.setOnClickListener(this);
		config_layout_goodsreceiptaddress.setOnClickListener(this);
		rlayout_chemi_oil_card.setOnClickListener(this);
		config_layout_intercalate.setOnClickListener(this);
		config_layout_contact.setOnClickListener(this);
		// On a fresh page list is still the empty initial list, so the else branch fetches
		// addresses; the badge receiver is only set up when deliveries were already loaded.
		if (list != null && list.size() != 0) {

			user_count_receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					setNewFriendsCount();
				}
			};
			// 实例化过滤器并设置要过滤的广播
			filter = new IntentFilter();
			filter.addAction(NEW_USER_COUNT);
			// 注册广播
			LocalBroadcastManager.getInstance(mContext).registerReceiver(
					user_count_receiver, filter);
		} else {
			// The result arrives asynchronously; until then the address entry opens with the
			// current, possibly empty, list.
			new GetAddressAsyncTask(mContext).execute();
		}
	}

	/**
	 * Reads five counters saved through SPUtil, each defaulting to 0, and toggles one badge per
	 * counter: a value above zero shows it, zero or below hides it. INVISIBLE rather than GONE
	 * keeps the row layout unchanged. review drives the attestation badge and orderOfBack drives
	 * message_for_self_goodsreceipt.
	 */
	private void setNewFriendsCount() {
		int ibox = SPUtil.getUserinfo(mContext, "ibox", 0);
		int review = SPUtil.getUserinfo(mContext, "review", 0);
		int orderofback = SPUtil.getUserinfo(mContext, "orderOfBack", 0);
		int orderofgascard = SPUtil.getUserinfo(mContext, "orderOfGascard", 0);
		int orderofother = SPUtil.getUserinfo(mContext, "orderOfOther", 0);

		if (ibox > 0) {
			message_for_self_ibox.setVisibility(View.VISIBLE);
		} else {
			message_for_self_ibox.setVisibility(View.INVISIBLE);
		}

		if (review > 0) {

			message_for_self_attestation.setVisibility(View.VISIBLE);
		} else {
			message_for_self_attestation.setVisibility(View.INVISIBLE);
		}

		if (orderofback > 0) {
			message_for_self_goodsreceipt.setVisibility(View.VISIBLE);
		} else {
			message_for_self_goodsreceipt.setVisibility(View.INVISIBLE);
		}
		if (orderofgascard > 0) {
			message_for_self_oilcard.setVisibility(View.VISIBLE);
		} else {
			message_for_self_oilcard.setVisibility(View.INVISIBLE);
		}

		if (orderofother > 0) {
			message_for_self_other.setVisibility(View.VISIBLE);
		} else {
			message_for_self_other.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch below uses this one transaction; the phone-call case never commits it, and
		// an uncommitted transaction has no effect.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// Slide animations for entering and exiting, and their reverse when the back stack is
		// popped.
		transaction.setCustomAnimations(R.anim.dock_right_enter,
				R.anim.dock_left_exit, R.anim.dock_left_enter,
				R.anim.dock_right_exit);
		switch (v.getId()) {
		// 基本信息
		case R.id.config_layout_user:

			// add rather than replace keeps this fragment under the new one; addToBackStack(null)
			// lets Back remove the child and return here.
			transaction.add(R.id.fm_null, new UserInfoFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;

		case R.id.config_layout_advice:
			// Opens the suggestion web page with the stored accessToken appended as a query
			// parameter.
			transaction
					.add(R.id.fm_null,
							BaseWebViewFragment
									.getInstance(
											"https://appweb.example/"
													+ "suggestion/index.html"
													+ "?accessToken="
													+ SPUtil.getUserinfo(
															mContext,
															"accessToken", ""),
											"", ""));
			transaction.addToBackStack(null);
			transaction.commit();
			break;

		case R.id.config_layout_contact:
			// ACTION_CALL dials straight away instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + "4000000000"));
			startActivity(intent);
			break;

		// 车辆信息
		case R.id.config_tv_car:
			transaction.add(R.id.fm_null, new CarInfoFragment());
			transaction.addToBackStack(null);
			transaction.commit();

			break;

		// 用户认证
		case R.id.config_tv_attestation:
			transaction.add(R.id.fm_null, new AuthenticationInfoFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		// 我的收货箱
		case R.id.config_tv_ibox:
			transaction.add(R.id.fm_null, new GoodsBoxFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		// 我的加油卡
		case R.id.config_layout_oilcard:
			transaction.add(R.id.fm_null, new OilCardFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		// 退货申请
		case R.id.config_layout_back_goods:
			transaction.add(R.id.fm_null, new ReturnOilGoodsFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		// 其他问题
		case R.id.config_layout_other:
			transaction.add(R.id.fm_null, new OtherFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		// 收货地址
		case R.id.config_layout_goodsreceiptaddress:
			// Hands the current list reference to the address picker; if GetAddressAsyncTask has
			// not finished yet, this is the empty initial list.
			transaction.add(R.id.fm_null, new AddressSelectFragment(list));
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		// 我有蜜油卡
		case R.id.rlayout_chemi_oil_card:
			// Same web view pattern as the suggestion page, pointing at the add-card page with the
			// accessToken.
			transaction.add(R.id.fm_null,
					BaseWebViewFragment.getInstance("https://appweb.example/"
							+ "addcard/index.html" + "?accessToken="
							+ SPUtil.getUserinfo(mContext, "accessToken", ""),
							"", ""));
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.config_layout_intercalate:// 插卡指南
			transaction.add(R.id.fm_null, new IntercalateFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * Called through the Irefacesh interface. Starts a fresh user.query_user_state request, resets
	 * the action bar title and icon, and redraws the badges from the counters already stored; the
	 * request's own redraw follows later in MyAsyncTask.onPostExecute.
	 */
	@Override
	public void refacsh() {
		new MyAsyncTask(mContext).execute();
		if (actionBar != null) {
			actionBar.setTitle("我的车蜜");
			actionBar.setIcon(R.drawable.icon);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		setNewFriendsCount();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears any items left by other fragments so only the single message item remains.
		menu.clear();
		if (messageDBHelper != null) {
			// Only whether the unread count is above zero matters: 150 becomes 99 and still
			// selects actionbar_news_new, while 0 selects actionbar_news.
			int messageCount = messageDBHelper.getNoReadMessage().getCount();
			if (messageCount > 99) {
				messageCount = 99;
			}
			if (messageCount > 0) {
				menu.add("消息").setIcon(R.drawable.actionbar_news_new)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add("消息").setIcon(R.drawable.actionbar_news)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter,
				R.anim.dock_left_exit, R.anim.dock_left_enter,
				R.anim.dock_right_exit);
		if (id == android.R.id.home) {

		} else {
			fragmentTransaction.add(R.id.fm_null, new ChemiSecretaryFragment());
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
		return true;
	}

	/**
	 * Redraws the page from the User returned by SPUtil.GetLocationUserInfo, so it shows whatever
	 * MyAsyncTask last saved. A blank screen name shows 未设置, and a null or empty avatar is passed
	 * on as an empty string rather than null.
	 */
	private void setPagerInfo() {
		user = SPUtil.GetLocationUserInfo(mContext);
		tv_screenName.setText(TextUtils.isEmpty(user.getScreenName()) ? "未设置"
				: user.getScreenName());
		if (user.getAvatar() != null && !"".equals(user.getAvatar())) {
			ImageViewUtil.displayUserImage(mContext, user.getAvatar(),
					config_user_img, 0);
		} else {
			ImageViewUtil.displayUserImage(mContext, "", config_user_img, 0);
		}

		// Each call starts a new gas-card query, so every redraw, including the one after
		// MyAsyncTask, makes another request.
		new AsyncTask<String, Integer, JSONObject>() {

			@Override
			protected JSONObject doInBackground(String... params) {
				RequestGson requestGson = new RequestGson();
				requestGson.setMethod("user.query_gas_card");
				JSONObject result;
				try {
					result = HttpConnection.content2Http(requestGson);
					return result;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A network failure returns null, which onPostExecute ignores, leaving the label
				// as it was.
				return null;
			}

			protected void onPostExecute(JSONObject result) {
				if (result != null) {
					// An empty extracted result shows 未绑定; otherwise the value is stored under
					// oil_card and read back for display.
					String resultStr = HttpConnection.isSuccess(mContext,
							result, false, true);
					if (TextUtils.isEmpty(resultStr)) {
						user_oil_card.setText("未绑定");
						return;
					} else {
						SPUtil.putUserinfo(mContext, "oil_card", resultStr);
						String oil_card = SPUtil.getUserinfo(mContext,
								"oil_card", "");
						user_oil_card.setText(oil_card);
					}

				}
			};

		}.execute();
		// The honor flags come straight from the stored user and are set at once, without waiting
		// for the gas-card request.
		friend_drivinglicense.setChecked(user.getHonor().isDrivinglicense());
		friend_carlicense.setChecked(user.getHonor().isCarlicense());
		friend_bindsn.setChecked(user.getHonor().isBindsn());

	}

	/**
	 * Requests user.query_user_state. onPostExecute saves any returned user and car objects
	 * through SPUtil, then calls setPagerInfo so the page redraws from storage.
	 */
	class MyAsyncTask extends BaseAsyncTask {

		public MyAsyncTask(Activity mContext) {
			super(mContext);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("user.query_user_state");
			JSONObject result;
			try {
				result = HttpConnection.content2Http(requestGson);
				return result;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns null on a network error; onPostExecute then does nothing.
			return null;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {

				String resultStr = HttpConnection.isSuccess(mContext, result);
				// An empty result still redraws from the stored copy.
				if (TextUtils.isEmpty(resultStr)) {
					setPagerInfo();
				} else {
					JSONObject resultObejct;
					try {
						resultObejct = new JSONObject(resultStr);
						JSONObject user_json = resultObejct.optJSONObject("user");
						JSONObject car_json = resultObejct.optJSONObject("car");
						Gson gson = new Gson();
						// Either object may be absent; each is saved only when present, so a
						// missing car leaves the stored car untouched.
						if (user_json != null) {
							user = gson.fromJson(user_json.toString(), User.class);
							SPUtil.SetLocationUserInfo(mContext, user);
						}

						if (car_json != null) {
							car = gson.fromJson(car_json.toString(), Car.class);
							SPUtil.SetLocationCarInfo(mContext, car);
						}
						
						setPagerInfo();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

	}

	/**
	 * Loads the delivery address list; an empty or failed response leaves list unchanged.
	 */
	class GetAddressAsyncTask extends BaseAsyncTask {

		public GetAddressAsyncTask(Activity mContext) {
			super(mContext);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("user.query_delivery_list");
			JSONObject result;
			try {
				result = HttpConnection.content2Http(requestGson);
				return result;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {

				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (TextUtils.isEmpty(resultStr)) {

				} else {
					Gson gson = new Gson();
					// The TypeToken carries the generic List<Delivery> type, which a plain Class
					// argument can't express because of type erasure.
					list = gson.fromJson(resultStr,
							new TypeToken<List<Delivery>>() {
							}.getType());

				}
			}
		};

	}
}
