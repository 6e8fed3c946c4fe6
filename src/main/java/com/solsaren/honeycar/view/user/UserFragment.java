/*
 * Shows the signed-in user's account page: profile header, verification check boxes, fuel-card
 * fund, pocket-money balance and coupon counts, with taps that open detail screens. The page is
 * first filled from locally stored user data, then refreshed by one batched network request whose
 * replies are matched by request id and written back to the local stores before the views are
 * redrawn. The static need_update_user flag decides whether that batch includes the user-state
 * query, so a pull-to-refresh forces it and a successful user reply turns it off again. The view
 * setup, listener registration and receiver cleanup depend on the fragment lifecycle order.
 */
package com.solsaren.honeycar.view.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.CarDBHelper;
import com.solsaren.honeycar.db.UserDataDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.Car;
import com.solsaren.honeycar.entity.MyState;
import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.ResultGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.ImageViewUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.mainpage.OilHistoryFragment;
import com.solsaren.honeycar.view.pay.AddressSelectFragment;
import com.solsaren.honeycar.view.user.discountvoucher.DiscountVoucherFragment;
import com.solsaren.honeycar.view.user.goodsbox.GoodsBoxFragment;
import com.solsaren.honeycar.view.user.guide.AuthenticationInfoFragment;
import com.solsaren.honeycar.view.user.guide.CarInfoFragment;
import com.solsaren.honeycar.view.user.guide.UserInfoFragment;
import com.solsaren.honeycar.view.user.intercalate.IntercalateFragment;
import com.solsaren.honeycar.view.user.myorder.MyOrdersFragment;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.callback.BalanceCallback;
import com.ralnebex.redpacketsdk.presenter.impl.BalancePresenter;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;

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
 * Account screen fragment; its click handler opens each detail screen on top of it in the fm_null
 * container, and refacsh drives the data refresh.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Last car parsed from a user-state reply; it is saved through CarDBHelper but not shown by
     * this fragment.
     */
    private Car car;
    /**
     * Current user, loaded from UserInfoDBHelper by setPagerInfo or parsed from a user-state
     * reply; the pocket-money click reads its screen name and avatar, so one of those must have
     * run first.
     */
    private User user = null;

    /**
     * Row that opens the order list.
     */
    private LinearLayout config_my_order;
    /**
     * 车
     **/
    private LinearLayout config_tv_car;
    /**
     * 个人认证
     **/
    private LinearLayout config_tv_attestation;
    /**
     * 昵称
     **/
    private TextView tv_screenName;
    /**
     * 修改头像
     **/
    private ImageView config_user_img;
    /**
     * 加油卡余额
     **/
    private FrameLayout config_layout_fund;

    /**
     * 零钱
     **/
    private FrameLayout config_layout_pocket_money;
    /**
     * Shows the balance string delivered by BalancePresenter in refacsh.
     */
    private TextView tv_pocket_money;

    /**
     * 优惠券余额
     **/
    private FrameLayout config_layout_discountvoucher;
    /**
     * Shows the coupon count returned by the coupon.query_count request, as the raw result string.
     */
    private TextView tv_discountvoucher_count;
    /**
     * 服务券余额
     **/
    private FrameLayout config_layout_servicevoucher;

    /**
     * Shows the raw result string of the coupon.get_service_nums request.
     */
    private TextView tv_servicevoucher_count;
    /**
     * 反馈
     **/
    private LinearLayout config_layout_advice;
    /**
     * 联系销售/客服
     **/
    private LinearLayout config_layout_contact;
    /**
     * 收货地址
     **/
    private LinearLayout config_layout_goodsreceiptaddress;
    /**
     * Row that opens IntercalateFragment.
     */
    private LinearLayout config_layout_intercalate;
    /**
     * 我的任务列表
     **/
    private LinearLayout user_layout_task_list;
    /**
     * 个人信息
     **/
    private RelativeLayout config_layout_user;

    /**
     * 行驶证
     **/
    private CheckBox friend_drivinglicense;
    /**
     * 车辆信息认证
     **/
    private CheckBox friend_carlicense;
    /**
     * 蜂窝卡认证
     **/
    private CheckBox friend_bindsn;

    //流水
    private TextView tv_user_fund;
    /**
     * Shows the user's level; it is converted to text first because TextView.setText(int) would
     * treat the number as a resource id.
     */
    private TextView tv_user_level;

    /**
     * Scroll container whose pull gestures in both directions start a full refresh; onPostExecute
     * ends its refresh animation.
     */
    private PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Registered with LocalBroadcastManager in onActivityCreated and unregistered in
     * onDestroyView, so each view lifetime registers and releases exactly one receiver.
     */
    private BroadcastReceiver user_count_receiver;
    /**
     * Matches only the "new_badge_count" action.
     */
    private IntentFilter filter;
    /**
     * Static, so it is shared by every instance and every UserAsyncTask: true makes the next batch
     * include user.query_user_state, and it becomes false only after a reply with a "user" object
     * is stored.
     */
    public static boolean need_update_user = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout without attaching it and caches each widget; the fields stay null
        // until this runs, so onActivityCreated must follow it.
        View v = inflater.inflate(R.layout.activity_config_main, container, false);
        pullToRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pullToRefreshScrollView);
        config_tv_car = (LinearLayout) v.findViewById(R.id.config_tv_car);
        tv_screenName = (TextView) v.findViewById(R.id.tv_screenName);
        config_user_img = (ImageView) v.findViewById(R.id.config_user_img);
        config_layout_advice = (LinearLayout) v.findViewById(R.id.config_layout_advice);
        config_layout_goodsreceiptaddress = (LinearLayout) v.findViewById(R.id.config_layout_goodsreceiptaddress);
        config_layout_intercalate = (LinearLayout) v.findViewById(R.id.config_layout_intercalate);
        config_layout_contact = (LinearLayout) v.findViewById(R.id.config_layout_contact);
        user_layout_task_list = (LinearLayout) v.findViewById(R.id.user_layout_task_list);
        config_layout_user = (RelativeLayout) v.findViewById(R.id.config_layout_user);
        config_tv_attestation = (LinearLayout) v.findViewById(R.id.config_tv_attestation);
        config_layout_servicevoucher = (FrameLayout) v.findViewById(R.id.config_layout_servicevoucher);
        config_layout_fund = (FrameLayout) v.findViewById(R.id.config_layout_fund);
        config_layout_discountvoucher = (FrameLayout) v.findViewById(R.id.config_layout_discountvoucher);
        config_layout_pocket_money = (FrameLayout) v.findViewById(R.id.config_layout_pocket_money);
        friend_drivinglicense = (CheckBox) v.findViewById(R.id.friend_drivinglicense);
        friend_carlicense = (CheckBox) v.findViewById(R.id.friend_carlicense);
        friend_bindsn = (CheckBox) v.findViewById(R.id.friend_bindsn);
        tv_user_fund = (TextView) v.findViewById(R.id.tv_user_fund);
        tv_pocket_money = (TextView) v.findViewById(R.id.tv_pocket_money);
        tv_user_level = (TextView) v.findViewById(R.id.tv_user_level);
        config_my_order = (LinearLayout) v.findViewById(R.id.config_my_order);
        tv_discountvoucher_count = (TextView) v.findViewById(R.id.tv_discountvoucher_count);
        tv_servicevoucher_count = (TextView) v.findViewById(R.id.tv_servicevoucher_count);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("我的");

        // Both pull directions behave the same: they force the user-state query back into the
        // batch and start a new task.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                need_update_user = true;
                new UserAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                need_update_user = true;
                new UserAsyncTask().execute();
            }
        });

        // Every clickable row routes to onClick below, which picks the action by view id.
        config_tv_car.setOnClickListener(this);
        config_tv_attestation.setOnClickListener(this);
        config_layout_advice.setOnClickListener(this);
        config_layout_user.setOnClickListener(this);
        config_layout_servicevoucher.setOnClickListener(this);
        config_layout_goodsreceiptaddress.setOnClickListener(this);
        config_layout_intercalate.setOnClickListener(this);
        config_layout_contact.setOnClickListener(this);
        user_layout_task_list.setOnClickListener(this);
        config_layout_fund.setOnClickListener(this);
        config_layout_discountvoucher.setOnClickListener(this);
        config_layout_pocket_money.setOnClickListener(this);
        config_my_order.setOnClickListener(this);

        user_count_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        filter = new IntentFilter();
        filter.addAction("new_badge_count");
        // Uses mContext, so the receiver is tied to the local broadcast instance of that context
        // and must be unregistered with the same one.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(user_count_receiver, filter);

    }

    @Override
    public void onDestroyView() {
        // Unregisters before the superclass tears the view down; without it each recreated view
        // would leave an extra registered receiver.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(user_count_receiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The transaction is created for every click, but only the cases that add a fragment
        // commit it; the contact and pocket-money cases never use it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Arguments are enter, exit, pop-enter and pop-exit animations, so the new screen slides
        // in and reverses the slide when the back stack is popped.
        transaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
        switch (v.getId()) {
            case R.id.config_my_order:
                // Adding rather than replacing keeps this fragment under the new one, and
                // addToBackStack(null) lets Back remove only the added screen.
                transaction.add(R.id.fm_null, new MyOrdersFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_tv_car:
                transaction.add(R.id.fm_null, new CarInfoFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_tv_attestation:
                transaction.add(R.id.fm_null, new AuthenticationInfoFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_layout_goodsreceiptaddress:
                transaction.add(R.id.fm_null, new AddressSelectFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.user_layout_task_list:
                transaction.add(R.id.fm_null, new MyTaskListFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_layout_advice:
                // The web page receives the current login token as a query parameter, so the URL
                // is built fresh on each tap.
                transaction.add(R.id.fm_null, BaseWebViewFragment.getInstance("https://feedback.example/native/suggestion/index.html?accessToken=" + UserDataDBHelper.getLoginToken(mContext), ""));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_layout_contact:
                // When AppUtil.isFastClick with a 3 * 1000L window returns true, the tap is
                // ignored and no permission check or call starts.
                if (AppUtil.isFastClick(3 * 1000L)) {
                    return;
                }

                // Calls at once if the permission is already held; otherwise it asks for it with
                // request code 102, and onRequestPermissionsResult places the call once the answer
                // arrives.
                if (AppUtil.isPermissionExist((FragmentActivity) mContext, "android.permission.CALL_PHONE", 102)) {
                    callDirectly();
                } else {
                    ActivityCompat.requestPermissions(mContext, new String[]{"android.permission.CALL_PHONE"}, 102);
                }

                break;
            case R.id.config_layout_intercalate:
                transaction.add(R.id.fm_null, new IntercalateFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_layout_fund:
                transaction.add(R.id.fm_null, new OilHistoryFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_layout_pocket_money:
                // Opens the red-packet change screen, passing the user's display data and the
                // stored auth values as intent extras.
                Intent intent = new Intent(mContext, RPChangeActivity.class);

                RedPacketInfo redPacketInfo = new RedPacketInfo();
                redPacketInfo.fromNickName = user.getScreenName();
                redPacketInfo.fromAvatarUrl = user.getAvatar();

                TokenData authData = new TokenData();
                // Each auth value is read from SPUtil user info with an empty-string default, so
                // missing keys are passed as empty strings.
                authData.authPartner = SPUtil.getUserinfo(mContext, "authPartner", "");
                authData.appUserId = SPUtil.getUserinfo(mContext, "appUserId", "");
                authData.authTimestamp = SPUtil.getUserinfo(mContext, "authTimestamp", "");
                authData.authSign = SPUtil.getUserinfo(mContext, "authSign", "");


                intent.putExtra("token_data", authData);
                intent.putExtra("red_packet_info", redPacketInfo);
                mContext.startActivity(intent);
                break;
            case R.id.config_layout_discountvoucher:
                transaction.add(R.id.fm_null, new DiscountVoucherFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_layout_servicevoucher:
                transaction.add(R.id.fm_null, new GoodsBoxFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_layout_user:
                //先进入新手引导信息编辑界面
                transaction.add(R.id.fm_null, new UserInfoFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    /**
     * Places a phone call with ACTION_CALL, which needs the CALL_PHONE permission checked in
     * onClick.
     */
    private void callDirectly() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:4000000000"));
        mContext.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 102, the one used in onClick, is handled; an empty grantResults array counts
        // as a denial.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callDirectly();
            } else {
                // Permission Denied
                DialogUtil.showMsg(mContext, "本次授权取消");
            }
        }
    }

    @Override
    public void refacsh() {
        new UserAsyncTask().execute();
        setPagerInfo();
        setStateInfo();


        // The balance arrives through a callback and is written straight into tv_pocket_money;
        // certification-state and error callbacks do nothing, so a failed lookup leaves the old
        // text.
        BalancePresenter presenter = new BalancePresenter(mContext, new BalanceCallback() {
            @Override
            public void showBalance(String balance) {
                tv_pocket_money.setText(balance);
            }

            @Override
            public void showCertificationState(int i, int i1, String s) {

            }

            @Override
            public void onError(String code, String message) {

            }

        });

        presenter.getBalance();
    }

    @Override
    public void onSuccess(int requestId, String result) {
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu before the superclass call so this screen shows no option items
        // inherited from others.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for any item, so every selection counts as handled here.
        return true;
    }

    /**
     * 设置头部信息
     *
     */
    private void setPagerInfo() {
        // Reloads the user from UserInfoDBHelper each time, so after a reply is saved a call here
        // shows the saved data.
        user = UserInfoDBHelper.getUserInfo(mContext);
        tv_user_level.setText(user.getLevel() + "");
        tv_screenName.setText(TextUtils.isEmpty(user.getScreenName()) ? "未设置" : user.getScreenName());
        // A null or empty avatar is passed as "", so displayUserImage receives one form of "no
        // avatar" either way.
        if (user.getAvatar() == null || "".equals(user.getAvatar())) {
            ImageViewUtil.displayUserImage(mContext, "", config_user_img, 0);
        } else {
            ImageViewUtil.displayUserImage(mContext, user.getAvatar(), config_user_img, 0);
        }

        // Checked only when the user has a non-empty sn.
        friend_bindsn.setChecked(!TextUtils.isEmpty(user.getSn()));

        // Each license box is checked only when that license exists and its state equals 3; a
        // missing license leaves the box unchecked.
        if (user.getDrivingLicense() != null) {
            friend_drivinglicense.setChecked(user.getDrivingLicense().getState() == 3);
        } else {
            friend_drivinglicense.setChecked(false);
        }
        if (user.getCarLicense() != null) {
            friend_carlicense.setChecked(user.getCarLicense().getState() == 3);
        } else {
            friend_carlicense.setChecked(false);
        }
    }

    /**
     * Stores income, expenses and fund under fixed SPUtil keys; only "fund" is read back, by
     * setStateInfo.
     */
    private void putStateToSp(MyState myState) {
        SPUtil.putUserinfo(mContext, "income", myState.getIncome());
        SPUtil.putUserinfo(mContext, "expenses", myState.getExpenses());
        SPUtil.putUserinfo(mContext, "fund", myState.getFund());
    }

    private void setStateInfo() {
        // Reads the stored fund with a 0.0f default and formats it with NumberUtil.format using 2
        // as the digit argument, so before the first fuel reply the default value is formatted.
        tv_user_fund.setText(NumberUtil.format(SPUtil.getUserinfo(mContext, "fund", 0.0f), 2));
    }

    /**
     * Sends up to four requests in one batch and routes each reply by its id; every new task has
     * its own ids, so replies are matched only within that task.
     */
    class UserAsyncTask extends AsyncTask<String, Integer, JSONArray> {
        /**
         * The defaults are distinct negatives: optInt returns 0 for a reply without an id, so it
         * matches none of them. When the user query is skipped, id1 stays -1.
         */
        int id1 = -1;
        int id2 = -2;
        int id3 = -3;
        int id4 = -4;

        @Override
        protected JSONArray doInBackground(String... params) {
            List<RequestGson> list = new ArrayList<>();
            // The user-state request is added only while need_update_user is true; for example,
            // after a pull the batch holds 4 requests, and once a user reply is stored the next
            // refresh sends 3.
            if (need_update_user) {
                RequestGson userStateRequest = new RequestGson();
                id1 = userStateRequest.getId();
                userStateRequest.setMethod("user.query_user_state");
                list.add(userStateRequest);
            }

            RequestGson fuelStateRequest = new RequestGson();
            id2 = fuelStateRequest.getId();
            fuelStateRequest.setMethod("fuel.query_state");
            list.add(fuelStateRequest);

            RequestGson couponCountRequest = new RequestGson();
            couponCountRequest.setMethod("coupon.query_count");
            Map<String, Object> map = new HashMap<String, Object>();
            // Queries the coupon count with status set to 1.
            map.put("status", 1);
            couponCountRequest.setParams(map);
            id3 = couponCountRequest.getId();
            list.add(couponCountRequest);

            RequestGson getServiceNums = new RequestGson();
            getServiceNums.setMethod("coupon.get_service_nums");
            id4 = getServiceNums.getId();
            list.add(getServiceNums);
            try {
                // Returns null on either network exception, which onPostExecute treats as nothing
                // to apply.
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
            // Ends the pull animation before the null check so the spinner stops even when the
            // request failed.
            pullToRefreshScrollView.onRefreshComplete();
            if (result == null) return;

            // Replies are matched by id, not by position, so their order in the array does not
            // matter; an element that is not an object is skipped.
            for (int i = 0; i < result.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = result.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) continue;
                Gson gson = new Gson();
                if (jsonObject.optInt(ResultGson.ID) == id1) {

                    // isSuccess returns the result payload, and an empty string leaves the current
                    // views and stored data unchanged.
                    String resultStr = HttpConnection.isSuccess(mContext, jsonObject);
                    if (TextUtils.isEmpty(resultStr)) {

                    } else {
                        JSONObject resultObejct = null;
                        try {
                            resultObejct = new JSONObject(resultStr);
                            JSONObject user_json = resultObejct.optJSONObject("user");
                            JSONObject car_json = resultObejct.optJSONObject("car");
                            if (user_json != null) {
                                user = gson.fromJson(user_json.toString(), User.class);
                                // The three location values in UserInfoDBHelper and the one in
                                // SPUtil are read before the new user is saved, then written back
                                // after it, so they keep the values read beforehand whatever
                                // setUserInfo or SetLocationUserInfo do to those keys.
                                String loactionCity = SPUtil.getUserinfo(mContext, "loaction_city_code", "");
                                String city_code = UserInfoDBHelper.getUserInfo(mContext, "loaction_city_code", "");
                                String city_name = UserInfoDBHelper.getUserInfo(mContext, "loaction_city_name", "");
                                String city_new_code = UserInfoDBHelper.getUserInfo(mContext, "loaction_new_city_code", "");
                                // Attaches the stored login token to the parsed user before
                                // saving, because the reply's user object is stored as the new
                                // local record.
                                user.setAccessToken(UserDataDBHelper.getLoginToken(mContext));
                                UserInfoDBHelper.setUserInfo(mContext, user);
                                UserInfoDBHelper.setUserInfo(mContext, "loaction_city_code", city_code);
                                UserInfoDBHelper.setUserInfo(mContext, "loaction_city_name", city_name);
                                UserInfoDBHelper.setUserInfo(mContext, "loaction_new_city_code", city_new_code);
                                SPUtil.putUserinfo(mContext, "loaction_city_code", loactionCity);
                                SPUtil.SetLocationUserInfo(mContext, user);
                                // Cleared only when a "user" object was present; a reply with just
                                // a car keeps the flag, so the next refresh asks again.
                                need_update_user = false;
                            }
                            if (car_json != null) {
                                car = gson.fromJson(car_json.toString(), Car.class);
                                CarDBHelper.setCarInfo(mContext, car);
                            }
                            // Redraws the header from the local store, which now holds the user
                            // just saved.
                            setPagerInfo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (jsonObject.optInt(ResultGson.ID) == id2) {
                    String resultStr = HttpConnection.isSuccess(mContext, jsonObject);
                    if (TextUtils.isEmpty(resultStr)) {

                    } else {
                        // The fuel state is stored first and then read back by setStateInfo, so
                        // the displayed fund always comes from the stored value.
                        MyState myState = gson.fromJson(resultStr, MyState.class);
                        putStateToSp(myState);
                        setStateInfo();
                    }
                } else if (jsonObject.optInt(ResultGson.ID) == id3) {
                    String resultStr = HttpConnection.isSuccess(mContext, jsonObject);
                    if (TextUtils.isEmpty(resultStr)) {

                    } else {
                        // Displays the result string as is, with no number parsing.
                        tv_discountvoucher_count.setText(resultStr);
                    }
                } else if (jsonObject.optInt(ResultGson.ID) == id4) {
                    String resultStr = HttpConnection.isSuccess(mContext, jsonObject);
                    if (TextUtils.isEmpty(resultStr)) {

                    } else {
                        tv_servicevoucher_count.setText(resultStr);
                    }
                }
            }

        }
    }
}
