package com.solsaren.honeycar.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.application.SolsarenApplication;
import com.solsaren.honeycar.asynctask.DownLoaderZIPAsyncTask;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.OnekeyShareUtil;
import com.solsaren.honeycar.view.activity.AlbumTailorActivity;
import com.solsaren.honeycar.view.activity.CameraTailorActivity;
import com.solsaren.honeycar.view.business.carwash.BusinessInfoFragment;
import com.solsaren.honeycar.view.business.carwash.BusinessServiceInfoFragment;
import com.solsaren.honeycar.view.friends.FriendsInfoFragment;
import com.solsaren.honeycar.view.pay.AddressSelectFragment;
import com.solsaren.honeycar.view.pay.GoodsCountFragment;
import com.solsaren.honeycar.view.pay.OrderInfoFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用WebView显示H5网页
 * <p/>
 * 得到BaseWebViewFragment请使用getInstance方法，
 * 传入String url为链接地址，String title为标题
 */
public class BaseWebViewFragment extends BaseFragment {


    public static final String TAG = "webview";//webview的日志tag
    private WebView mWebView;
    public String url;//url链接
    public String title;//显示的标题
    /**
     * True when the toolbar is hidden for full-screen display, set either by the getInstance
     * overload or by an isFull=1 query parameter in checkUrl; onDestroy reads it to make the
     * toolbar visible again.
     */
    public boolean isFull;

    private static final String HEAD_LOCAL = "local";
    private static final String HEAD_APP = "app";
    /**
     * Only the exact scheme http makes checkUrl return false; https and other schemes are checked
     * against TYPE_NATIVE and TYPE_TRANSFER instead.
     */
    private static final String HEAD_HTTP = "http";
    /**
     * Click target that reloads the page; onReceivedError hides the WebView, and this button's
     * handler makes it visible again.
     */
    private TextView btn_reload;

    private static final String TYPE_NATIVE = "native";
    private static final String TYPE_TRANSFER = "transfer";

    /**
     * Request code for both image-tailoring activities; their result Intent carries a "value"
     * extra that is passed to the page's didReceiveResponse.
     */
    private static final int ID_UPLOAD_IMG = 101;

    public static final int WEBPAGE_OPEN = 1;

    private static final String GOTOORDER = "goToOrder";//跳转到下单页面
    private static final String GOTOORDERPAY = "goToOrderPay";//跳转到订单详情页面，并可以直接支付
    private static final String GOTOBUSINESS = "goToBusiness";//跳转到商家页面
    private static final String GOTOSERVICE = "goToService";//跳转到商家服务页面
    private static final String GOTOFRIEND = "goToFriend";//跳转到好友页面
    private static final String GOTOADDRESSELECT = "goToAddress";//跳转到地址选择页面
    private static final String GOTOBOX = "goToBox";//跳转到盒子
    private static final String GOTOUPLOADIMG = "goToUploadImg";//跳转到上传图片
    private static final String GOSHARE = "goShare";//分享
    private static final String SETSHARE = "setShare";//设置分享内容
    private static final String GOBACK = "goBack";//返回

    /**
     * Share panel shown by the toolbar share item; the setShare paths replace it, and the menu
     * handler builds an empty default one if no page has set it.
     */
    private OnekeyShare mOnekeyShare;
    private AlertDialog alert;

    /**
     * Upload id taken from a goToUploadImg request; it is kept here so that onActivityResult can
     * pass it on to AlbumTailorActivity after the album pick returns.
     */
    private int id = 0;
    /**
     * Full tel: URI saved while the CALL_PHONE request is pending, then dialled by
     * onRequestPermissionsResult once the permission is granted.
     */
    private String telUrl;//待授权后拨打的tel:链接


    /**
     * Each factory writes public fields directly on the new instance. The title set here is
     * applied in init through setTitle; the other overloads leave title null.
     */
    public static BaseWebViewFragment getInstance(String url, String title) {
        BaseWebViewFragment f = new BaseWebViewFragment();
        f.url = url;
        f.title = title;
        return f;
    }

    /**
     * Attaches a listener that the WebChromeClient notifies every time loading progress reaches
     * 100.
     */
    public static BaseWebViewFragment getInstance(String url, OnLoadingFinishListener onLoadingFinishListener) {
        BaseWebViewFragment f = new BaseWebViewFragment();
        f.url = url;
        f.onLoadingFinishListener = onLoadingFinishListener;
        return f;
    }

    /**
     * The isFull flag given here only tells onDestroy to show the toolbar again; this factory does
     * not hide the toolbar itself.
     */
    public static BaseWebViewFragment getInstance(String url, boolean isFull) {
        BaseWebViewFragment f = new BaseWebViewFragment();
        f.url = url;
        f.isFull = isFull;
        return f;
    }


    /**
     * 刷新
     */
    @Override
    public void refacsh() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain web_null and btn_reload; init and the WebView clients reach them
        // only through the fields assigned here.
        View view = inflater.inflate(R.layout.activity_webview, container, false);
        mWebView = (WebView) view.findViewById(R.id.web_null);
        btn_reload = (TextView) view.findViewById(R.id.btn_reload);//点击刷新
        return view;
    }//end onCreateView

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The navigation icon acts as a close button and leaves through the activity's back
        // handling, so page history is skipped; onKeyDown walks page history instead.
        toolbar.setNavigationIcon(R.drawable.icon_actionbar_close);
        toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.onBackPressed();
            }
        });

        toolbar.inflateMenu(R.menu.sharesdk);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean flag = false;
                // When a page has not supplied share content, the share panel is built once with
                // four empty strings and then reused.
                if (item.getItemId() == R.id.action_sharesdk) {
                    if (mOnekeyShare == null) {
                        mOnekeyShare = OnekeyShareUtil.createTextAndImgOnekeyShare(mContext, "", "", "", "");
                    }
                    mOnekeyShare.show(mContext);
                    flag = true;
                }

                return flag;
            }
        });

        // The log view is looked up in the host activity, not in this fragment's layout, so it may
        // be null; onKeyDown checks for that.
        text_log = (TextView) mContext.findViewById(R.id.text_log);

        // The loading dialog is opened before anything loads; it closes when progress reaches 100
        // or when checkUrl finishes handling a URL.
        DialogUtil.showLoadingProgressDialog(mContext, true);

        init();

        // The receiver is registered in onStart and unregistered in onStop, so an open-URL
        // broadcast works only while the fragment is started. It overwrites the url field and
        // loads the new address.
        open_url_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                url = intent.getStringExtra(OPEN_URL);
                mWebView.loadUrl(url);
            }
        };


        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // This can fire once for every page load, so the listener may be called more than
                // once during the fragment's life.
                if (newProgress == 100) {
                    DialogUtil.hideLoadingProgressDialog();

                    if (onLoadingFinishListener != null) {
                        onLoadingFinishListener.onLoadingFinishListener(mWebView);
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The native dialog replaces the browser alert, and result.confirm() is called at
                // once, so the script continues without waiting for the user to press the button.
                new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground).setTitle("车蜜提示您").setMessage(message).setPositiveButton("确定", null).setCancelable(false).create().show();
                result.confirm();
                return true;
            }
        });
        // 检测版本
        if (!checkUrl(url)) {
            // Nothing else loads the starting page: checkUrl loads local and handled URLs itself,
            // and for the rest this task's onPostExecute loads the online url or the offline
            // package.
            new CheckVersionAsyncTask(mContext, url).execute();
        }


    }

    private void init() {
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload undoes onReceivedError, which stopped loading and hid the WebView,
                // and shows the loading dialog again until progress reaches 100.
                mWebView.reload();
                DialogUtil.showLoadingProgressDialog(mContext, true);
                mWebView.setVisibility(View.VISIBLE);
            }
        });

        ShareSDK.initSDK(mContext);

        // JavaScript must be on for the chemi bridge and for the javascript: calls made later. The
        // API 16 check is needed because the two file-URL access setters exist only from that
        // level.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= 16) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        mWebView.setWebViewClient(new MyWebViewClient());
        String agent = mWebView.getSettings().getUserAgentString();
        // Appends the app's version name to the default user agent so that served pages can detect
        // that they are running inside this app and which version.
        mWebView.getSettings().setUserAgentString(agent + " HoneyCar/" + SolsarenApplication.AppVersionName);
        // Pages reach the ChemiJavaScriptInterface methods through the global object named chemi,
        // for example chemi.setShare(json).
        mWebView.addJavascriptInterface(new ChemiJavaScriptInterface(), "chemi");//加入JS代码交互
        setTitle(title);
    }//end init

    private TextView text_log;

    /**
     * 内部函数，用于处理网页跳转
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stops loading and hides the WebView after a load error; the btn_reload handler shows
            // it again.
            mWebView.stopLoading();
            mWebView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is cleaned of backslashes and surrounding quotes first, and the cleaned
            // string is also what a non-consumed URL is passed on with.
            String str = replaceUrl(url);
            // Returning true makes the WebView drop the navigation because checkUrl already acted
            // on it; a false from checkUrl passes the URL to the default handling.
            return checkUrl(str) ? true : super.shouldOverrideUrlLoading(view, str);
        }

    }//end MyWebViewClient


    @Override
    public void onSuccess(int requestCode, String result) {
    }

    /**
     * 拨打电话（直接拨打，不弹出拨号界面）
     *
     * @param phoneNum 电话号码
     */
    private void callDirectly(String phoneNum) {
        // ACTION_CALL places the call without showing the dialer, so CALL_PHONE must already be
        // granted. The argument is the whole tel: URI, not a bare number.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse(phoneNum);
        intent.setData(data);
        mContext.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 102 is the same request code that checkUrl and AppUtil.isPermissionExist use for
        // CALL_PHONE.
        if (requestCode == 102) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callDirectly(telUrl);
            } else {
                DialogUtil.showMsg(mContext, "本次授权取消");
            }
        }
    }//end onRequestPermissionsResult

    /**
     * 解析url地址
     *
     * @param url
     */
    private boolean checkUrl(String url) {
        // Returns true when the URL was handled here and the WebView must not navigate. It returns
        // false for the plain http scheme, for unknown hosts, and for goShare without a shareType.
        // Any exception is caught, the dialog is hidden and true is returned, so a broken command
        // never becomes a navigation.
        try {
            if (url.startsWith("tel:")) {
                // With permission already granted the call goes out at once; otherwise the URL
                // waits in telUrl until onRequestPermissionsResult. Both paths return true.
                if (AppUtil.isPermissionExist((FragmentActivity) mContext, Manifest.permission.CALL_PHONE, 102)) {
                    callDirectly(url);
                } else {
                    //拨打电话权限申请
                    telUrl = url;
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CALL_PHONE}, 102);
                }
                return true;
            } else if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            } else {

                DialogUtil.showLoadingProgressDialog(mContext, true);

                String rawUrl = url;
                // From here on the decoded form is used only for splitting out the scheme and
                // reading isFull. The key/value parameters below are read from rawUrl, with each
                // key and value decoded separately.
                url = URLDecoder.decode(url, "utf-8");

                String http_local = "";
                if (url.indexOf("?") != -1) {
                    http_local = url.substring(0, url.indexOf("?"));
                } else {
                    http_local = url;
                }
                String[] url_http_local = http_local.split("://");//先切http还是本地


                //全屏判断
                String params_isfull = url.substring(url.indexOf("?") + 1, url.length());
                if (params_isfull.indexOf("?") != -1) {
                    params_isfull = params_isfull.substring(0, params_isfull.indexOf("?"));
                }

                String[] isFulls = params_isfull.split("&");
                Map<String, String> map_isFull = new HashMap<>();
                for (int i = 0; i < isFulls.length; i++) {
                    // split without a limit drops any pair whose value itself contains "=", so
                    // only simple pairs such as isFull=1 are found here.
                    String[] url_isFulls = isFulls[i].split("=");
                    if (url_isFulls.length == 2) {
                        map_isFull.put(url_isFulls[0], url_isFulls[1]);
                    }
                }

                if (TextUtils.equals("1", map_isFull.get("isFull"))) {
                    isFull = true;
                    // Hides the toolbar for this page; onDestroy uses isFull to show it again.
                    toolbar.setVisibility(View.GONE);
                }


                if (url_http_local != null && url_http_local.length > 1) {
                    if (HEAD_LOCAL.equals(url_http_local[0])) {
                        //本地
                        mWebView.loadUrl("file:///android_asset/" + url_http_local[1] + "/index.html");
                        DialogUtil.hideLoadingProgressDialog();
                        return true;
                    } else if (HEAD_HTTP.equals(url_http_local[0])) {
                        // Returning false lets ordinary http navigation continue. On the starting
                        // URL it also makes onActivityCreated run the version check.
                        return false;
                    } else {
                        //传递参数解析
                        String params = rawUrl.substring(rawUrl.indexOf("?") + 1, rawUrl.length());
                        if (params.indexOf("?") != -1) {
                            params = params.substring(0, params.indexOf("?"));
                        }

                        String[] param = params.split("&");
                        Map<String, String> map = new HashMap<>();

                        for (int i = 0; i < param.length; i++) {
                            String[] params_useful = param[i].split("=", 2);
                            if (params_useful.length == 2) {
                                map.put(URLDecoder.decode(params_useful[0], "utf-8"), URLDecoder.decode(params_useful[1], "utf-8"));
                            }
                        }
                        //H5与原生通信参数的解析
                        String param_temp = map.get("param");
                        Gson gson = new Gson();
                        // Gson turns the JSON in the param value into a Map whose numbers come
                        // back as Double, so {"friendId":7} yields 7.0. That is why the code below
                        // uses Double.parseDouble and casts to int. A missing param gives a null
                        // map.
                        Map<String, Object> map_temp = gson.fromJson(param_temp, new TypeToken<Map<String, Object>>() {
                        }.getType());

                        if (TYPE_TRANSFER.equals(url_http_local[1])) {//中转请求
                            RequestGson requestGson = new RequestGson();
                            String method = map.get("method");
                            requestGson.setMethod(method);

                            if (!TextUtils.isEmpty(map.get("id"))) {
                                // Numeric fields may arrive as "3" or "3.0"; both become 3 because
                                // of the parse to double and the truncating cast.
                                int id = (int) (Double.parseDouble(map.get("id")));
                                requestGson.setId(id);
                            }

                            int timeout = 0;
                            if (!TextUtils.isEmpty(map.get("timeout"))) {
                                timeout = (int) (Double.parseDouble(map.get("timeout")));
                            }

                            param_temp = map.get("param");
                            gson = new Gson();
                            map_temp = gson.fromJson(param_temp, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            requestGson.setParams(map_temp);

                            String url_temp;
                            // The request goes to HTTPURL by default, or to BASEHTTPURL/realm when
                            // a realm is given; realm=shop gives BASEHTTPURL + "/shop".
                            if (TextUtils.isEmpty(map.get("realm"))) {
                                url_temp = HttpConnection.HTTPURL;
                            } else {
                                url_temp = HttpConnection.BASEHTTPURL + "/" + map.get("realm");
                            }
                            // The request runs in the background; its JSON reply reaches the page
                            // through didReceiveResponse in MyAsyncTask.onPostExecute.
                            new MyAsyncTask(requestGson, url_temp, timeout).execute();
                        } else if (TYPE_NATIVE.equals(url_http_local[1])) {//本地跳转

                            if (TextUtils.equals(map.get("method"), GOTOORDER)) {
                                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                // Each page is added over fm_null and put on the back stack, so
                                // Back removes it and shows this WebView again. The param map is
                                // passed to the new fragment unchanged.
                                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                                fragmentTransaction.add(R.id.fm_null, GoodsCountFragment.getInstance(map_temp));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            } else if (TextUtils.equals(map.get("method"), GOTOORDERPAY)) {
                                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                                fragmentTransaction.add(R.id.fm_null, OrderInfoFragment.getInstance(map_temp));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            } else if (TextUtils.equals(map.get("method"), GOTOBUSINESS)) {
                                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                                fragmentTransaction.add(R.id.fm_null, BusinessInfoFragment.getInstance(map_temp));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            } else if (TextUtils.equals(map.get("method"), GOTOSERVICE)) {
                                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                                fragmentTransaction.add(R.id.fm_null, BusinessServiceInfoFragment.getInstance(map_temp));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            } else if (TextUtils.equals(map.get("method"), GOTOFRIEND)) {
                                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                                // friendId is read from the param JSON, not from the query; a Gson
                                // Double such as 12.0 becomes 12.
                                fragmentTransaction.add(R.id.fm_null, FriendsInfoFragment.getInstance((int) Double.parseDouble(map_temp.get("friendId").toString())));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            } else if (TextUtils.equals(map.get("method"), GOTOADDRESSELECT)) {
                                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                                // Unlike the other id fields, this one is parsed with
                                // Integer.parseInt, so it must be a plain integer string such as
                                // 5; "5.0" throws, and the catch below swallows it. The WebView
                                // itself is passed to the new fragment.
                                int Id = Integer.parseInt(map.get("id"));
                                fragmentTransaction.add(R.id.fm_null, AddressSelectFragment.getInstance(mWebView, Id));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            } else if (TextUtils.equals(map.get("method"), GOBACK)) {
                                mContext.onBackPressed();
                            } else if (TextUtils.equals(map.get("method"), GOTOBOX)) {
                                // The broadcast carries item index 2 under the key goto_itme, and
                                // then this page closes.
                                Intent intent_broadcast = new Intent("mainfragment_viewpage_update");
                                intent_broadcast.putExtra("goto_itme", 2);
                                AppUtil.sendLocalBroadcast(mContext, intent_broadcast);

                                mContext.onBackPressed();
                            } else if (TextUtils.equals(map.get("method"), GOSHARE)) {

                                //分享类型【0:文字，1:图片【shareText参数无效】，2:图文，3:分享本页面生成的图片】
                                //title(可选)：分享的文本内容
                                //desc（可选）：分享的描述
                                //image(可选)：分享图片的链接
                                //url：(可选)：分享的链接

                                int shareType = 2;
                                // goShare needs a param object with shareType. Without one the
                                // method returns false and the URL is treated as not handled.
                                if (map_temp == null || map_temp.get("shareType") == null) {
                                    return false;
                                }

                                if (!TextUtils.isEmpty(map_temp.get("shareType") + "")) {
                                    // For example, shareType 1.0 from Gson becomes the text "1.0",
                                    // which parses to 1 and selects the image-only share.
                                    shareType = (int) Double.parseDouble(map_temp.get("shareType") + "");
                                }

                                OnekeyShare oks = null;

                                // 0 shares text (title and desc), 1 shares an image URL, and 3
                                // builds the share without arguments. Every other value, including
                                // the default 2, shares image, title, desc and link together.
                                switch (shareType) {
                                    case 3:
                                        oks = OnekeyShareUtil.createImgOnekeyShare(mContext);
                                        break;
                                    case 0:
                                        oks = OnekeyShareUtil.createTextOnekeyShare(mContext, map_temp.get("title") + "", map_temp.get("desc") + "");
                                        break;
                                    case 1:
                                        oks = OnekeyShareUtil.createImgOnekeyShare(mContext, map_temp.get("image") + "");
                                        break;
                                    default:
                                        oks = OnekeyShareUtil.createTextAndImgOnekeyShare(mContext, map_temp.get("image") + "", map_temp.get("title") + "", map_temp.get("desc") + "", map_temp.get("url") + "");
                                        break;
                                }

                                // goShare opens the panel at once; setShare below only stores the
                                // panel for the toolbar share item.
                                oks.show(mContext);

                            } else if (TextUtils.equals(map.get("method"), SETSHARE)) {//设置分享内容

                                int shareType = 2;
                                if (!TextUtils.isEmpty(map_temp.get("shareType") + "")) {
                                    shareType = (int) Double.parseDouble(map_temp.get("shareType") + "");
                                }

                                OnekeyShare oks = null;
                                switch (shareType) {
                                    case 3:
                                        oks = OnekeyShareUtil.createImgOnekeyShare(mContext);
                                        break;
                                    case 0:
                                        oks = OnekeyShareUtil.createTextOnekeyShare(mContext, map_temp.get("title") + "", map_temp.get("desc") + "");
                                        break;
                                    case 1:
                                        oks = OnekeyShareUtil.createImgOnekeyShare(mContext, map_temp.get("image") + "");
                                        break;
                                    default:
                                        oks = OnekeyShareUtil.createTextAndImgOnekeyShare(mContext, map_temp.get("image") + "", map_temp.get("title") + "", map_temp.get("desc") + "", map_temp.get("url") + "");
                                        break;
                                }

                                // Replacing mOnekeyShare changes what the toolbar share item shows
                                // from now on.
                                mOnekeyShare = oks;

                            } else if (TextUtils.equals(map.get("method"), GOTOUPLOADIMG)) {//跳转到上传图片
                                if (!TextUtils.isEmpty(map.get("id") + "")) {// id为传入的参数

                                    String id_str = map.get("id").toString();
                                    // The id is kept in the field so that the album route, which
                                    // goes through onActivityResult, can still pass it on; the
                                    // camera route gets it directly from createAlert.
                                    id = (int) Double.parseDouble(id_str);

                                    // A new dialog is built on every request, so its item handlers
                                    // always use the latest id.
                                    createAlert(id);
                                    if (!alert.isShowing()) {
                                        alert.show();
                                    }
                                } else {
                                    Toast.makeText(mContext, "无效的请求参数", Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                Toast.makeText(mContext, "无效的请求", Toast.LENGTH_SHORT).show();
                            }//end TYPE_NATIVE
                        } else {
                            DialogUtil.hideLoadingProgressDialog();
                            //报错
                            return false;
                        }
                        //end url_http_local[1]
                    }
                }//end url_http_local != null
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a handled transfer or native command and after any exception, so the
        // dialog always closes and the WebView never navigates to these URLs.
        DialogUtil.hideLoadingProgressDialog();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Calls the page's exitandclean function before the fragment goes away, then shows the
        // toolbar again if full-screen mode hid it.
        mWebView.loadUrl("javascript:exitandclean()");
        if (isFull) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    private String replaceUrl(String url) {
        String str = "";
        if (url != null) {
            str = url.replace("\\", "");
            if (str.indexOf("\"") == 0) {
                str = str.substring(1, str.length());
            }
            if (str.endsWith("\"")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }//end replaceUrl

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true whenever Back was handled here. The order is: close the log view, then go
        // back in page history, and only when there is no history leave through the activity.
        boolean flag = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (text_log != null && text_log.getVisibility() == View.VISIBLE) {
                text_log.setVisibility(View.GONE);
            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
                // webview的返回
            } else {
                mContext.onBackPressed();
            }
            flag = true;
        }

        return flag;
    }

    /**
     * Performs a transfer request off the main thread and hands the reply back to the page.
     */
    class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {

        private RequestGson requestGson;
        private String url;
        private int timeout;

        public MyAsyncTask(RequestGson requestGson, String url, int timeout) {
            this.requestGson = requestGson;
            this.url = url;
            this.timeout = timeout;
        }//end 构造方法

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null when the POST throws or its reply is not a JSON object, so onPostExecute
            // then only closes the dialog and the page gets no callback.
            JSONObject jsonResult = null;
            try {
                String resqonse = HttpConnection.httpURlPost(requestGson, url, timeout);
                jsonResult = new JSONObject(resqonse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResult;
        }//end doInBackground

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            super.onPostExecute(jsonResult);
            if (jsonResult == null) {
                DialogUtil.hideLoadingProgressDialog();
            } else {
                //响应
                mWebView.loadUrl("javascript:didReceiveResponse(" + jsonResult.toString() + ")");
                DialogUtil.hideLoadingProgressDialog();
            }
        }//end onPostExecute

    }//end MyAsyncTask

    /**
     * JS方法交互
     */
    class ChemiJavaScriptInterface {
        public ChemiJavaScriptInterface() {
        }

        @JavascriptInterface
        public void responseToAndroid(String data) {
            // The data is the page's own screenshot as base64 or a data: URL, handed to
            // shareOfScreenshots.
            shareOfScreenshots(data);
        }

        @JavascriptInterface
        public void setShare(String data) {

            try {
                //分享类型【0:文字，1:图片【shareText参数无效】，2:图文，3:分享本页面生成的图片】
                //title(可选)：分享的文本内容
                //desc（可选）：分享的描述
                //image(可选)：分享图片的链接
                //url：(可选)：分享的链接
                JSONObject jsonObject = new JSONObject(data);
                int shareType = 2;
                // optString returns "" for a missing key, so with no shareType the default 2
                // (image, title, desc and link) is used; "0" selects text only.
                if (!TextUtils.isEmpty(jsonObject.optString("shareType"))) {
                    String shareType_str = jsonObject.optString("shareType");
                    shareType = (int) Double.parseDouble(shareType_str);
                }

                OnekeyShare oks = null;
                switch (shareType) {
                    case 0:
                        oks = OnekeyShareUtil.createTextOnekeyShare(mContext, jsonObject.optString("title"), jsonObject.optString("desc"));
                        break;
                    case 1:
                        oks = OnekeyShareUtil.createImgOnekeyShare(mContext, jsonObject.optString("image"));
                        break;
                    case 3:
                        oks = OnekeyShareUtil.createImgOnekeyShare(mContext);
                        break;
                    default:
                        oks = OnekeyShareUtil.createTextAndImgOnekeyShare(mContext, jsonObject.optString("image"), jsonObject.optString("title"), jsonObject.optString("desc"), jsonObject.optString("url"));
                        break;
                }
                // Stores the panel for the toolbar share item without showing it; getShare below
                // builds the same panel and shows it at once.
                mOnekeyShare = oks;
            } catch (Exception e) {
                e.printStackTrace();
            }//end 异常捕获

        }

        @JavascriptInterface
        public void getShare(String data) {
            try {
                //分享类型【0:文字，1:图片【shareText参数无效】，2:图文，3:分享本页面生成的图片】
                //title(可选)：分享的文本内容
                //desc（可选）：分享的描述
                //image(可选)：分享图片的链接
                //url：(可选)：分享的链接
                JSONObject jsonObject = new JSONObject(data);
                int shareType = 2;
                if (!TextUtils.isEmpty(jsonObject.optString("shareType"))) {
                    String shareType_str = jsonObject.optString("shareType");
                    shareType = (int) Double.parseDouble(shareType_str);
                }

                OnekeyShare oks = null;
                switch (shareType) {
                    case 0:
                        oks = OnekeyShareUtil.createTextOnekeyShare(mContext, jsonObject.optString("title"), jsonObject.optString("desc"));
                        break;
                    case 1:
                        oks = OnekeyShareUtil.createImgOnekeyShare(mContext, jsonObject.optString("image"));
                        break;
                    case 3:
                        oks = OnekeyShareUtil.createImgOnekeyShare(mContext);
                        break;
                    default:
                        oks = OnekeyShareUtil.createTextAndImgOnekeyShare(mContext, jsonObject.optString("image"), jsonObject.optString("title"), jsonObject.optString("desc"), jsonObject.optString("url"));
                        break;
                }
                // Any JSON or number parsing error is caught before this line, so no panel opens
                // for bad input.
                oks.show(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }//end 异常捕获
        }

        @JavascriptInterface
        public void shareOfScreenshots(String bitmap) {
            OnekeyShare oks = null;
            try {
                String base64 = "";
                // For a data URL such as data:image/png;base64,AAAA only the text after the first
                // comma is decoded; plain base64 input is used as it is.
                if (bitmap.indexOf(",") != -1) {
                    base64 = bitmap.split(",")[1];
                } else {
                    base64 = bitmap;
                }
                //byte[]数组形式
                byte[] bitmapArrayBytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
                //byte[]转到Bitmap
                Bitmap bmp = BitmapFactory.decodeByteArray(bitmapArrayBytes, 0, bitmapArrayBytes.length);

                oks = OnekeyShareUtil.createImgOnekeyShare(mContext, bmp);
            } catch (Exception e) {
                // If decoding throws, the share is built without an image argument so that a panel
                // still opens.
                oks = OnekeyShareUtil.createImgOnekeyShare(mContext);
                e.printStackTrace();
            }
            oks.show(mContext);
        }
    }//end ChemiJavaScriptInterface

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker or tailoring activity can return no Intent, and every branch below
        // reads from data.
        if (data == null) {
            return;
        }

        if (requestCode == ID_UPLOAD_IMG) {
            // The tailoring result's "value" extra is inserted as the argument of
            // didReceiveResponse, the same callback the transfer replies use.
            mWebView.loadUrl("javascript:didReceiveResponse(" + data.getStringExtra("value") + ")");
        }

        // Request code 1 comes from the album pick in createAlert. The chosen image's Uri is
        // passed to AlbumTailorActivity together with code 0 and the saved id, and its result
        // comes back under ID_UPLOAD_IMG.
        if (requestCode == 1) {
            Intent intent = new Intent(mContext, AlbumTailorActivity.class);
            intent.putExtra("uri", data.getData().toString());
            intent.putExtra("code", 0);
            intent.putExtra("id", id);
            mContext.startActivityForResult(intent, ID_UPLOAD_IMG);
        }

    }

    /**
     * 创建提示窗口，提供用户选择本地相册，摄像头
     */
    private void createAlert(final int id) {
        // Item 0 picks from the gallery and goes through onActivityResult with request code 1.
        // Item 1 opens CameraTailorActivity with the id and returns straight under ID_UPLOAD_IMG.
        // The caller shows the dialog.
        alert = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground).setItems(new String[]{"本地相册", "拍照上传"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        alert.dismiss();
                        Intent intent_location = new Intent(Intent.ACTION_PICK, null);
                        intent_location.setType("image/*");
                        mContext.startActivityForResult(intent_location, 1);
                        break;
                    case 1:
                        alert.dismiss();
                        Intent intent = new Intent(mContext, CameraTailorActivity.class);
                        intent.putExtra("type", "");
                        intent.putExtra("id", id);
                        mContext.startActivityForResult(intent, ID_UPLOAD_IMG);
                        break;
                }
            }
        }).setTitle("设置").create();
    }//end createAlert

    private BroadcastReceiver open_url_receiver;//打开外链广播

    /**
     * Key of the URL extra read by open_url_receiver, and the action it listens for.
     */
    public static final String OPEN_URL = "url";//跳转URL参数key
    public static final String OPEN_URL_REC = "open_url";//跳转URL广播key

    /**
     * 回调接口
     */
    public interface OnLoadingFinishListener {
        /**
         * 当页面加载完毕时调用
         *
         * @param mWebView
         */
        void onLoadingFinishListener(WebView mWebView);
    }

    /**
     * Set only by the listener factory, and null otherwise, which is why onProgressChanged checks
     * it before calling.
     */
    private OnLoadingFinishListener onLoadingFinishListener;

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the receiver active only while the
        // fragment is visible.
        AppUtil.registerLocalBroadcast(mContext, open_url_receiver, new IntentFilter(OPEN_URL_REC));
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtil.unregisterLocalBroadcast(mContext, open_url_receiver);
    }

    /**
     * 解压到files目录下的H5包project的首页
     */
    public static String offlineUrl(Context context, String project) {
        // Builds the path filesDir/project/index.html under the file scheme; CheckVersionAsyncTask
        // loads it when the local package version matches the remote one.
        return "file://" + File.separator + context.getFilesDir() + File.separator + project + File.separator + "index.html";
    }

    /**
     * 检查本地H5包的版本，需要时提示下载
     */
    public class CheckVersionAsyncTask extends AsyncTask<Void, Integer, Long> {

        /**
         * Shadows the fragment's mContext; the dialogs and file paths in this task use the Context
         * passed to the constructor.
         */
        private Context mContext;
        /**
         * http_url and project are filled in only by unzip, so the download buttons in
         * onPostExecute rely on doInBackground having read the remote config.
         */
        private String http_url;
        private String base_url;
        private String project;
        private String url;

        /**
         * 构造方法
         */
        public CheckVersionAsyncTask(Context context, String url) {
            mContext = context;
            this.url = url;

            String temp = "";
            if (url.indexOf("?") != -1) {
                temp = url.split("\\?")[0];
            } else {
                temp = url;
            }

            base_url = temp.substring(0, temp.lastIndexOf("/"));
        }

        /**
         * 在该方法中实现后台操作
         */
        @Override
        protected Long doInBackground(Void... params) {
            return unzip();
        }

        /**
         * 在方法中可以进行UI操作
         */
        @Override
        protected void onPostExecute(final Long result_long) {
            // 0 loads the online url directly; 1 and 2 ask whether to download; 3 loads the
            // offline copy. Any other value does nothing.
            if (result_long == 0) {
                //访问有问题，直接加载原链接
                mWebView.loadUrl(url);
            } else if (result_long == 1) {
                //本地为空，提示下载
                new AlertDialog.Builder(mContext).setMessage("未发现本地文件，是否下载？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    // Cancel leaves the screen instead of falling back to the online page.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mContext).onBackPressed();
                    }
                }).setNeutralButton("下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download uses the package address and project name read from the
                        // remote config during unzip.
                        new DownLoaderZIPAsyncTask(mContext, http_url, project).execute();
                    }
                }).show();
            } else if (result_long == 2) {
                //有新版本
                new AlertDialog.Builder(mContext).setMessage("发现新版本，是否下载？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mContext).onBackPressed();
                    }
                }).setNeutralButton("下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DownLoaderZIPAsyncTask(mContext, http_url, project).execute();
                    }
                }).show();
            } else if (result_long == 3) {
                //不用更新
                mWebView.loadUrl(offlineUrl(mContext, project));
            }

        }//end onPostExecute

        /**
         * 读取服务端与本地的config.json并比较版本号
         */
        private long unzip() {

            String http_version = "";//服务器端版本号
            // Result codes: 0 the remote config could not be read, 1 no local copy, 2 the local
            // copy differs or cannot be parsed, 3 the local copy is current.
            long result_long = 0;//0：访问错误 ，1：文件不存在，2：版本号不一致，3：可以使用
            //先读取服务端
            try {

                // On Android File.separator is "/", so this forms base_url/config.json.
                URL url = new URL(base_url + File.separator + "config.json");
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDoInput(true);
                int code = httpConn.getResponseCode();

                if (code == 200) {
                    String line = "";
                    String result = "";

                    //得到返回的流 当json文件
                    InputStream is = httpConn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isr);
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with CRLF; JSON parsing ignores that whitespace.
                        result += line + "\r\n";
                    }
                    //关闭资源
                    reader.close();
                    isr.close();
                    is.close();
                    httpConn.disconnect();

                    JSONObject mJSONObject = new JSONObject(result);

                    http_version = mJSONObject.optString("version");
                    // downloadForAndroid is a path relative to base_url, and project names the
                    // folder under filesDir that the package occupies.
                    http_url = base_url + File.separator + mJSONObject.optString("downloadForAndroid");
                    project = mJSONObject.optString("project");
                } else {
                    result_long = 0;
                    // Every failure on the remote side returns 0, which makes onPostExecute load
                    // the online URL as it is.
                    return result_long;
                }
            } catch (ProtocolException e) {
                result_long = 0;
                e.printStackTrace();
                return result_long;
            } catch (MalformedURLException e) {
                result_long = 0;
                e.printStackTrace();
                return result_long;
            } catch (JSONException e) {
                result_long = 0;
                e.printStackTrace();
                return result_long;
            } catch (IOException e) {
                result_long = 0;
                e.printStackTrace();
                return result_long;
            } catch (Exception e) {
                result_long = 0;
                e.printStackTrace();
                return result_long;
            }


            String loca_version = "";
            try {
                //读取config.json
                String line = "";
                String result = "";

                // The local config sits inside the unpacked package at
                // filesDir/project/config.json.
                FileInputStream is = new FileInputStream(mContext.getFilesDir() + File.separator + project + File.separator + "config.json");
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                while ((line = reader.readLine()) != null) {
                    result += line + "\r\n";
                }


                JSONObject mJSONObject = new JSONObject(result);
                loca_version = mJSONObject.optString("version");
            } catch (JSONException e) {
                // A local config that exists but is not valid JSON counts as outdated (2); a
                // missing or unreadable file counts as absent (1).
                result_long = 2;
                e.printStackTrace();
                return result_long;
            } catch (FileNotFoundException e) {
                result_long = 1;
                e.printStackTrace();
                return result_long;
            } catch (IOException e) {
                result_long = 1;
                e.printStackTrace();
                return result_long;
            } catch (Exception e) {
                result_long = 1;
                e.printStackTrace();
                return result_long;
            }

            // The versions are compared as exact strings: remote "1.2" and local "1.2" give 3,
            // while "1.3" against "1.2" gives 2. Even an older remote version counts as different.
            if (http_version.equals(loca_version)) {
                result_long = 3;
            } else {
                result_long = 2;
            }

            return result_long;
        }//end unzip

    }//end 检查版本
}
