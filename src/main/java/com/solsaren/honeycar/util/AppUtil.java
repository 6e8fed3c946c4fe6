/*
 * Gathers app-wide static helpers: status-bar notifications with a rising id, a foreground check
 * on the top task, local broadcast wrappers, a click debounce, cached screen metrics, login and
 * logout, and fragment navigation by numeric page code. Login stores the parsed user, starts
 * services and background tasks, and ends with UserAsyncTask. That task refreshes the user and car
 * from the server and then starts RequestTask, which fetches signing credentials, stores them in
 * preferences and hands them to the RedPacket SDK. The static fields notifitionId, lastClickTime
 * and dm are shared by every caller in the process.
 */
package com.solsaren.honeycar.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.asynctask.CommitDevInfoAsyncTask;
import com.solsaren.honeycar.asynctask.PushSettingAsyncTask;
import com.solsaren.honeycar.db.CarDBHelper;
import com.solsaren.honeycar.db.ContactDBHelper;
import com.solsaren.honeycar.db.FriendsDBHelper;
import com.solsaren.honeycar.db.GoodsBoxDBHelper;
import com.solsaren.honeycar.db.NewFriendsDBHelper;
import com.solsaren.honeycar.db.OilHistoryDBHelper;
import com.solsaren.honeycar.db.OrderInfoDBHelper;
import com.solsaren.honeycar.db.ReturnOilDBHelper;
import com.solsaren.honeycar.db.RobOilDBHelper;
import com.solsaren.honeycar.db.UserDataDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.Car;
import com.solsaren.honeycar.entity.GeTuiEntity;
import com.solsaren.honeycar.entity.Param;
import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.service.CommitContactsService;
import com.solsaren.honeycar.service.LocalPushService;
import com.solsaren.honeycar.service.OBDService;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.business.CouponBusinessListFragment;
import com.solsaren.honeycar.view.business.carwash.BusinessInfoFragment;
import com.solsaren.honeycar.view.business.carwash.BusinessServiceInfoFragment;
import com.solsaren.honeycar.view.business.gasoline.OilStationInfoFragment;
import com.solsaren.honeycar.view.business.gasoline.OilStationOrderInfoFragment;
import com.solsaren.honeycar.view.friends.FriendsInfoFragment;
import com.solsaren.honeycar.view.mainpage.GamesFragment;
import com.solsaren.honeycar.view.mainpage.MainPageFragment;
import com.solsaren.honeycar.view.mainpage.RobOilFragment;
import com.solsaren.honeycar.view.peccancy.PeccancyFragment;
import com.solsaren.honeycar.view.user.UserFragment;
import com.solsaren.honeycar.view.user.discountvoucher.DiscountVoucherFragment;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralnebex.redpacketsdk.RPCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.TokenData;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    /**
     * Shared by both Notification overloads and increased after each post, so every notification
     * gets its own id and does not replace an earlier one; after three posts the next id is 3.
     */
    public static int notifitionId = 0;

    /**
     * Builds a custom-layout notification from a push entity, with title and text taken from
     * entity.getAlert(), which therefore must not be null.
     */
    public static void Notification(Context context, GeTuiEntity entity){
        //创建一个NotificationManager的引用
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        //定义Notification的各种属性
        int icon = R.drawable.push;        //通知图标
        CharSequence tickerText = "车蜜";      //状态栏显示的通知文本提示
        long when = System.currentTimeMillis(); //通知产生的时间，会在通知信息里显示
        //用上面的属性初始化Nofification
        Notification notification = new Notification(icon, tickerText, when);
        CharSequence contentTitle = entity.getAlert().getTitle();
        CharSequence contentText = entity.getAlert().getText();
        // defaults is a bit set built up with |=; for example, with sound and vibrate on and
        // lights off it ends as DEFAULT_SOUND | DEFAULT_VIBRATE.
        if (entity.isSound()) {
            notification.defaults |= Notification.DEFAULT_SOUND; //声音
        }
        if (entity.isVibrate()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE; //震动
        }
        if (entity.isLights()) {
            notification.defaults |= Notification.DEFAULT_LIGHTS; //指示灯
        }
        // flags is assigned rather than OR-ed, so only these two bits are set; FLAG_AUTO_CANCEL
        // removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        // The package string passed to RemoteViews must be this app's package so the system can
        // inflate R.layout.notification from its resources.
        RemoteViews contentView = new RemoteViews("com.solsaren.honeycar", R.layout.notification);
        contentView.setTextViewText(R.id.notification_title, entity.getAlert().getTitle());
        contentView.setTextViewText(R.id.notification_name, entity.getAlert().getText());
        notification.contentView = contentView;
        // A tap opens MainActivity; FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and
        // drops any activities above it.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0 and the same intent, so they all resolve to one
        // PendingIntent; that holds because every tap opens the same screen.
        PendingIntent contentIntent = PendingIntent.getActivity(context,0,notificationIntent,0);    //点击通知后，要显示内容的slot
        notification.contentIntent = contentIntent;      //将该Notification对象交给NotificationManager发出
        // Posts under the current id, then advances it for the next notification.
        mNotificationManager.notify(notifitionId, notification);
        notifitionId++;
    }

    /**
     * Same as the entity overload, but sound, vibration and lights are always on, and the title
     * and message come straight from the arguments.
     */
    public static void Notification(Context context,String title,String message){
        //创建一个NotificationManager的引用
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        //定义Notification的各种属性
        int icon = R.drawable.push;        //通知图标
        CharSequence tickerText = "车蜜";      //状态栏显示的通知文本提示
        long when = System.currentTimeMillis(); //通知产生的时间，会在通知信息里显示
        //用上面的属性初始化Nofification
        Notification notification = new Notification(icon, tickerText, when);
        CharSequence contentTitle = title;
        CharSequence contentText = message;
        notification.defaults |= Notification.DEFAULT_SOUND; //声音
        notification.defaults |= Notification.DEFAULT_VIBRATE; //震动
        notification.defaults |= Notification.DEFAULT_LIGHTS; //指示灯
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        RemoteViews contentView = new RemoteViews("com.solsaren.honeycar", R.layout.notification);
        contentView.setTextViewText(R.id.notification_title, contentTitle);
        contentView.setTextViewText(R.id.notification_name, contentText);
        notification.contentView = contentView;
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context,0,notificationIntent,0);    //点击通知后，要显示内容的slot
        notification.contentIntent = contentIntent;      //将该Notification对象交给NotificationManager发出
        mNotificationManager.notify(notifitionId, notification);
        notifitionId++;
    }

    /**
     * True only when the top activity of the most recent task belongs to this app's package,
     * meaning the app is in the foreground; an empty task list gives false.
     */
    public static boolean CheckAppIsRuning(Context context) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent, so list has zero or one element.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list.size() > 0) {
            ComponentName cn = list.get(0).topActivity;
            String packName = cn.getPackageName();
            isAppRunning = context.getPackageName().equals(packName);
        }
        return isAppRunning;
    }
    /**
     * Uses a substring match on the top activity's class name. A short tag can match other
     * classes, for example "Main" matches both MainActivity and MainPageFragmentActivity. An empty
     * task list gives false.
     */
    public static boolean CheckActivityIsRuning(Context context, String tag) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list.isEmpty()) {
            return false;
        }
        ComponentName cn = list.get(0).topActivity;
        boolean isTop=cn.getClassName().contains(tag);
        return isTop;
    }

    /**
     * Request codes for runtime permission prompts; each value is distinct so a result callback
     * can tell which request it answers.
     */
    public static final int PERMISSION_CAMERA = 101;
    public static final int PERMISSION_CALL_PHONE = 102;
    public static final int PERMISSION_CAMERA_CAR = 103;
    public static final int PERMISSION_CAMERA_DRIVING = 104;
    public static final int PERMISSION_READ_CONTACTS = 105;

    /**
     * One timestamp shared by every caller of isFastClick, so an accepted click on one screen also
     * starts the window for clicks elsewhere.
     */
    private static long lastClickTime;

    public static void sendBroadcast(Context mContext, Intent intent) {
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns true when at least one registered local receiver matched the intent; the broadcast
     * never leaves this process.
     */
    public static boolean sendLocalBroadcast(Context mContext, Intent intent) {
        return LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * A receiver registered here should be removed with unregisterLocalBroadcast using the same
     * instance, or LocalBroadcastManager keeps holding it.
     */
    public static void registerLocalBroadcast(Context mContext, BroadcastReceiver receiver, IntentFilter filter){
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
    }

    public static void unregisterLocalBroadcast(Context mContext, BroadcastReceiver receiver){
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    /**
     * Returns true when less than ms has passed since the last accepted click. A rejected click
     * does not move lastClickTime, so the window always counts from the last accepted click: with
     * ms 500 and an accept at 1000, a call at 1300 gives true and a call at 1600 gives false and
     * stores 1600.
     */
    public synchronized static boolean isFastClick(long ms) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < ms) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * The "push_activity" preference (default false) decides whether LocalPushService runs; when
     * it is off the service is stopped and needRequest has no effect.
     */
    public static void startLocalPlanService(Context mContext, boolean needRequest){
        Intent service = new Intent(mContext, LocalPushService.class);
        if (SPUtil.getUserinfo(mContext, "push_activity", false)) {
            if (needRequest)
                service.putExtra(LocalPushService.RESET_LOCAL, "1");
            mContext.startService(service);
        }else{
            mContext.stopService(service);
        }
    }

    /**
     * Filled on the first getWindowSize call and never refreshed, so width and height keep the
     * values read at that time; all callers get this same object.
     */
    private static DisplayMetrics dm = null;

    public static DisplayMetrics getWindowSize(Context mContext) {
        if (dm == null) {
            dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }

    public static final int getWindowWidth(Context mContext) {
        return getWindowSize(mContext).widthPixels;
    }

    public static final int getWindowHeight(Context mContext) {
        return getWindowSize(mContext).heightPixels;
    }

    /**
     * Any stored login token other than the empty string counts as a logged-in user.
     */
    public static boolean CheakHasLoginUser(Context mContext){
        return !TextUtils.equals(UserDataDBHelper.getLoginToken(mContext),"");
    }

    /**
     * result must be JSON that Gson can map to User. The token and user info are stored before the
     * background tasks start, and UserAsyncTask reads that token back from UserDataDBHelper.
     */
    public static void login(final Activity mContext , String result){
        Gson gson  = new Gson();
        User user = gson.fromJson(result, User.class);
        UserDataDBHelper.updateToken(mContext, user.getAccessToken());
        UserInfoDBHelper.setUserInfo(mContext, user);
        // The city code is written both to the user-info table and to preferences under the same
        // key; UserAsyncTask later reads both copies back.
        UserInfoDBHelper.setUserInfo(mContext, "loaction_city_code", user.getCityCode());
        SPUtil.SetLocationUserInfo(mContext, user);
        SPUtil.putUserinfo(mContext, "loaction_city_code", user.getCityCode());
        // Car.mDisplacement is a static field, so the displacement of the user just logged in is
        // visible across the app.
        Car.mDisplacement = user.getDisplacement();
        Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
        new PushSettingAsyncTask(mContext.getApplicationContext()).execute();
        Intent intent = new Intent();
        // The "com.solsaren.needupdate" local broadcast tells registered screens that the
        // logged-in user has changed.
        intent.setAction("com.solsaren.needupdate");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // Stored contacts are cleared before CommitContactsService is started.
        new ContactDBHelper(mContext).clearAll();
        Intent intent_service = new Intent(mContext, CommitContactsService.class);
        mContext.startService(intent_service);

        mContext.startService(new Intent(mContext, OBDService.class));
        StatisticsUtil.Login(mContext);
        // Starts the refresh chain: UserAsyncTask reloads user and car data and then starts
        // RequestTask.
        new UserAsyncTask(mContext).execute();
        new CommitDevInfoAsyncTask(mContext).execute();
    }

    /**
     * Clears the preference copy of the user, the login token and each listed table, stops the OBD
     * and contacts services started at login, and sets UserFragment.need_update_user so the user
     * screen knows to reload.
     */
    public static void logout(Context mContext){
        StatisticsUtil.Logout();
        SPUtil.ClearLocationUserInfo(mContext);
        UserDataDBHelper.deleteToken(mContext);
        UserInfoDBHelper.clearAll(mContext);
        OilHistoryDBHelper.clearAll(mContext);
        OrderInfoDBHelper.clearAll(mContext);
        ReturnOilDBHelper.clearAll(mContext);
        RobOilDBHelper.clearAll(mContext);
        CarDBHelper.clearAll(mContext);
        FriendsDBHelper.clearAll(mContext);
        GoodsBoxDBHelper.clearAll(mContext);
        NewFriendsDBHelper.clearAll(mContext);

        mContext.stopService(new Intent(mContext, OBDService.class));
        mContext.stopService(new Intent(mContext, CommitContactsService.class));
        UserFragment.need_update_user = true;
    }

    /**
     * Page codes used as switch keys in gotoPage; several comments describe the same page, but the
     * values differ and only the value decides the branch.
     */
    public static final  int GOTYPE_NONE = -1;
    public static final  int GOTYPE_WEBVIEW = 0;            //展示网页View
    public static final  int GOTYPE_ROB_OIL_LIST =1;                 //抢油首页
    public static final  int GOTYPE_GAME_OIL_LIST =2;                 //加油游戏首页
    public static final  int GOTYPE_RETURN_OIL_LIST =3;             //高返油首页
    public static final  int GOTYPE_BUSINESS_MAP =4;                //加油站，洗车地图模式
    public static final  int GOTYPE_BUSINESS_LIST =5;               //加油站，洗车列表模式
    public static final  int GOTYPE_GOODS_SELECT_LIST =6;           //全部商品列表
    public static final  int GOTYPE_ORDER_OIL_CAR_LIST =7;          //订单-加油卡子列表
    public static final  int GOTYPE_ORDER_RETURN_LIST =8;           //订单-高返子列表
    public static final  int GOTYPE_ORDER_OTHER_LIST =9;            //订单-其他子列表
    public static final  int GOTYPE_GOODS_BOX_LIST =10;             //仓库
    public static final  int GOTYPE_GAME_ =11;                      //加油游戏首页
    public static final  int GOTYPE_GAME_ROB_OIL =12;               //抢油首页
    public static final  int GOTYPE_SHOIP_INOF =13;                 //商铺详情
    public static final  int GOTYPE_SERVICE_INFO =14;               //服务详情
    public static final  int GOTYPE_FRINED_INFO =15;                //好友详情
    public static final  int GOTYPE_OIL_STATION_ORDERINDO = 16;
    public static final int GOTYPE_PECCANCY_LIST = 17;
    public static final String NEW_BADGE_COUNT = "new_badge_count";


    /**
     * Begins one transaction per call. Most branches add a fragment to R.id.fm_null and push it on
     * the back stack so Back removes it again. The business-map branch either adds a coupon list
     * or sends a local broadcast instead, and the webview branch returns without committing when
     * the URL is empty.
     */
    public static void gotoPage(FragmentActivity mContext, int goType, Param param){
        FragmentManager fm = mContext.getSupportFragmentManager();
        FragmentTransaction ft ;
        ft = fm.beginTransaction();
        // Four animations in order: enter and exit for the forward move, then enter and exit used
        // when the back stack pops.
        ft.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
        Fragment frgment = null;
        switch (goType){
            case GOTYPE_BUSINESS_LIST:
                break;
            case GOTYPE_BUSINESS_MAP:
                // Looks at the fragment currently in fm_null; only when it is a
                // DiscountVoucherFragment is the coupon business list added on top, otherwise the
                // code falls through to the broadcast below.
                frgment = mContext.getSupportFragmentManager().findFragmentById(R.id.fm_null);
                if (frgment != null && frgment.getClass() == DiscountVoucherFragment.class) {
                    ft.add(R.id.fm_null, CouponBusinessListFragment.getInstance(param.getContext()));
                    ft.addToBackStack(null);
                    // commitAllowingStateLoss lets the transaction run even after the activity has
                    // saved its state, at the cost of the change possibly being lost on restore.
                    ft.commitAllowingStateLoss();
                    break;
                }
                // Receivers of "mainfragment_viewpage_update" get the page index 1 under
                // "goto_itme", plus the param's context and mode values.
                Intent intent = new Intent("mainfragment_viewpage_update");
                intent.putExtra("goto_itme", 1);
                intent.putExtra("context", param.getContext());
                intent.putExtra("mode", param.getMode());
                sendLocalBroadcast(mContext,intent);
                break;
            case GOTYPE_WEBVIEW:
                // An empty or null URL returns here, so the transaction begun above is never
                // committed and nothing changes.
                if (TextUtils.isEmpty(param.getUrl())) {
                    return;
                }
                ft.add(R.id.fm_null, BaseWebViewFragment.getInstance(param.getUrl(),""));
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                break;
            case GOTYPE_ROB_OIL_LIST:
                ft.add(R.id.fm_null, new RobOilFragment());
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                break;
            case GOTYPE_RETURN_OIL_LIST:
                ft.add(R.id.fm_null, new MainPageFragment());
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                break;
            case GOTYPE_GAME_OIL_LIST:
                ft.add(R.id.fm_null, new GamesFragment());
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                break;
            case GOTYPE_GOODS_SELECT_LIST:
                break;
            case GOTYPE_ORDER_OIL_CAR_LIST:
                break;
            case GOTYPE_ORDER_RETURN_LIST:
                break;
            case GOTYPE_ORDER_OTHER_LIST:
                break;
            case GOTYPE_GOODS_BOX_LIST:
                break;
            case GOTYPE_GAME_:
                break;
            case GOTYPE_GAME_ROB_OIL:
                break;
            case GOTYPE_SHOIP_INOF:
                // A context value of 1 opens the oil station detail for param.getId(); any other
                // value opens the business detail for the same id.
                if (param.getContext()==1){
                    ft.add(R.id.fm_null, OilStationInfoFragment.getInstance(param.getId()));
                }else{
                    ft.add(R.id.fm_null, BusinessInfoFragment.getInstance(param.getId()));
                }
                ft.addToBackStack(null);
                // Plain commit() is used here and in the service-info branch, so these two throw
                // IllegalStateException if called after the activity has saved its state.
                ft.commit();
                break;
            case GOTYPE_SERVICE_INFO:
                ft.add(R.id.fm_null, BusinessServiceInfoFragment.getInstance(param.getId()));
                ft.addToBackStack(null);
                ft.commit();
                break;
            case GOTYPE_FRINED_INFO:
                // The id string must parse as an int, for example "42" becomes 42; a non-numeric
                // id throws NumberFormatException.
                ft.add(R.id.fm_null, FriendsInfoFragment.getInstance(Integer.parseInt(param.getId())));
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                break;
            case GOTYPE_OIL_STATION_ORDERINDO:
                ft.add(R.id.fm_null, OilStationOrderInfoFragment.getInstance(param));
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                break;
            case GOTYPE_PECCANCY_LIST:
                ft.add(R.id.fm_null, new PeccancyFragment());
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Builds a new API object on each call and registers the app id; true only when the app is
     * installed and also supports the API.
     */
    public static boolean isWXAppInstalledAndSupported(FragmentActivity mContext) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
        return sIsWXAppInstalledAndSupported;
    }

    /**
     * On API 23 and later the permission is checked at run time and false means not yet granted;
     * below 23 permissions are granted at install, so the result is always true. This method only
     * checks and never shows a request.
     */
    public static boolean isPermissionExist(FragmentActivity context,String permission,int resultCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(context,permission);
            if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Requests signing credentials with method "hongbao.sign" in the background, then on the main
     * thread stores partner, user_id, timestamp and sign in preferences and passes them to
     * RedPacket.initRPToken.
     */
    static class RequestTask extends AsyncTask<String, String, JSONObject> {
        private final String TAG = "";
        private String userID;
        private Context context;

        private final  int HANDLER_LOGIN_SUCCESS = 1;			        //  登录成功
        private final  int HANDLER_LOGIN_FAILURE = 0;			        //  登录失败
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler(){
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                switch(msg.what){
                    case HANDLER_LOGIN_SUCCESS:
                        break;
                    case HANDLER_LOGIN_FAILURE:
                        break;
                }
            }
        };

        public RequestTask(Context context, String userID) {
            super();
            this.context = context;
            this.userID = userID;
        }

        @Override
        protected JSONObject doInBackground(String... uri) {
            Log.e("", "—UserId—"+userID);
            JSONObject json_res  = null;
            RequestGson requestObj = new RequestGson();
            requestObj.setMethod("hongbao.sign") ;
            try {
                // On IOException json_res stays null and onPostExecute receives null.
                json_res = HttpConnection.content2Http(requestObj);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return json_res;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {
                String result_str = HttpConnection.isSuccess(context, result);
                // A null response takes the else branch and posts the failure message.
                if (result != null) {
                    // the response carries the signing token, so it is not written to the log
                    Log.e("dev", "-res-");
                    // All four getString calls run before any preference write, so a missing key
                    // throws JSONException there, is caught below, and nothing is stored and the
                    // SDK is not initialised.
                    JSONObject jsonObj = new JSONObject(result_str);
                    TokenData tokenData = new TokenData();
                    tokenData.authPartner = jsonObj.getString( "partner");
                    tokenData.appUserId = jsonObj.getString( "user_id");
                    tokenData.authTimestamp = jsonObj.getString( "timestamp");
                    tokenData.authSign=jsonObj.getString( "sign");
                    SPUtil.putUserinfo(context, "authPartner", jsonObj.getString("partner"));
                    SPUtil.putUserinfo(context, "appUserId", jsonObj.getString("user_id"));
                    SPUtil.putUserinfo(context, "authTimestamp", jsonObj.getString("timestamp"));
                    SPUtil.putUserinfo(context, "authSign", jsonObj.getString("sign"));
                    // The callbacks post success or failure to mHandler, so handleMessage runs on
                    // the handler's thread rather than on the SDK's.
                    RedPacket.getInstance().initRPToken(tokenData, new RPCallback() {
                        @Override
                        public void onSuccess() {
                            mHandler.obtainMessage(HANDLER_LOGIN_SUCCESS).sendToTarget();
                            TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                            System.out.println("tm.getDeviceId():" + tm.getDeviceId());
                        }

                        @Override
                        public void onError(String code,String message) {
                            mHandler.obtainMessage(HANDLER_LOGIN_FAILURE).sendToTarget();
                            Log.e("", "init luck money fail token:"+message);
                        }
                    });
                }else{
                    mHandler.obtainMessage(HANDLER_LOGIN_FAILURE).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls "user.query_user_state"; the result may carry a "user" object, a "car" object, both or
     * neither, and each one present is handled on its own.
     */
    static class UserAsyncTask extends BaseAsyncTask{
        Context mContext;

        public UserAsyncTask(Context mContext) {
            super(mContext);
            this.mContext = mContext;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json_res = null;
            RequestGson requestGson = new RequestGson();
            requestGson.setMethod("user.query_user_state") ;
            try {
                json_res = HttpConnection.content2Http(requestGson);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return json_res;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Nothing happens when the response is null or isSuccess gives an empty string.
            if (result!=null){
                String resultStr = HttpConnection.isSuccess(mContext, result);
                if (!TextUtils.isEmpty(resultStr)){
                    try {
                        JSONObject resultObejct = new JSONObject(resultStr);
                        JSONObject user_json = resultObejct.optJSONObject("user");
                        JSONObject car_json = resultObejct.optJSONObject("car");
                        Gson gson = new Gson();
                        if (user_json!=null){
                            User user = gson.fromJson(user_json.toString(), User.class);
                            // The four city values are read before setUserInfo(user) and written
                            // back after it, so whatever that call stores, the city keys end up
                            // with the values they had before.
                            String loactionCity = SPUtil.getUserinfo(mContext, "loaction_city_code", "");
                            String city_code = UserInfoDBHelper.getUserInfo(mContext, "loaction_city_code","");
                            String city_name = UserInfoDBHelper.getUserInfo(mContext,"loaction_city_name","");
                            String city_new_code = UserInfoDBHelper.getUserInfo(mContext,"loaction_new_city_code","");
                            // Copies the stored login token onto the parsed user so the record
                            // saved next keeps the current token.
                            user.setAccessToken(UserDataDBHelper.getLoginToken(mContext));
                            UserInfoDBHelper.setUserInfo(mContext, user);
                            UserInfoDBHelper.setUserInfo(mContext, "loaction_city_code", city_code);
                            UserInfoDBHelper.setUserInfo(mContext, "loaction_city_name", city_name);
                            UserInfoDBHelper.setUserInfo(mContext,"loaction_new_city_code",city_new_code);
                            SPUtil.putUserinfo(mContext, "loaction_city_code", loactionCity);
                            SPUtil.SetLocationUserInfo(mContext, user);
                            // Only a response that contains a user object starts RequestTask,
                            // passing the stored "accountId", which may be the empty default.
                            new RequestTask(mContext,UserInfoDBHelper.getUserInfo(mContext, "accountId","")).execute();
                        }
                        // The car is saved regardless of whether a user object was present.
                        if (car_json!=null){
                            Car car = gson.fromJson(car_json.toString(), Car.class);
                            CarDBHelper.setCarInfo(mContext, car);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
