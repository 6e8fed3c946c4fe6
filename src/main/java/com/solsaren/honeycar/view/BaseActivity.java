/*
 * Gives every screen that extends it four shared behaviours: popping up queued push-notification
 * dialogs, turning server error replies into update, login or toast prompts, downloading an update
 * package and opening the installer, and reporting pause and resume to StatisticsUtil. Server
 * replies enter through isSuccess, which sends errors to onFail and results to the subclass's
 * onSuccess. The update path runs in a fixed order: onFail shows the update dialog, its button
 * enqueues a download and stores the download id under DL_ID, and the download-complete receiver
 * later reads that id back in queryDownloadStatus. Both receivers listen only between onStart and
 * onStop.
 */
package com.solsaren.honeycar.view;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.CheckVersion;
import com.solsaren.honeycar.entity.GeTuiEntity;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.ResultError;
import com.solsaren.honeycar.entity.http.ResultGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.receiver.GetGeTuiReceiver;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.StatisticsUtil;
import com.solsaren.honeycar.view.activity.LoginActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    //需要登录的操作
    protected static final int ERROR_NEED_AUTH = -32003;
    /**
     * Error codes matched against the code parsed from a ResultError in onFail; any other code
     * falls to the default toast branch.
     */
    protected static final int ERROR_NEED_UPDATE = -32100;
    protected static final int RE_LOGIN = -32002;
    /**
     * Set in onCreate and read by queryDownloadStatus to find the stored update download id, so it
     * must not be used before onCreate runs.
     */
    public SharedPreferences prefs;
    /**
     * Built on first use in onFail and then reused, so each kind of prompt has at most one dialog;
     * only its message is refreshed before each show.
     */
    protected AlertDialog alertLogin;
    protected AlertDialog alertUpdate;
    /**
     * Action of the local broadcast that makes a running screen show the pending notifications
     * held in GetGeTuiReceiver.geTuiList.
     */
    public static final String NOTIFITION="com.solsaren.notifition";
    private BroadcastReceiver updateBroadCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so the download receiver and queryDownloadStatus have a manager once
        // onStart registers them.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //收到推送通知广播时，应用在运行就弹出提示
        updateBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(NOTIFITION, intent.getAction())) {
                    // A broadcast can arrive while the app is not running in front, and then the
                    // queued entries stay in the list for a later call.
                    if(!AppUtil.CheckAppIsRuning(BaseActivity.this)){
                        return;
                    }
                    showNotivityAlert();
                }
            }
        };

    }
    public  void showNotivityAlert() {
        // Both arrays are indexed by the entity's action type, so the type must be 0 to 3. An
        // empty label means no button: type 1 gets "关门放狗" and "放你一马", type 3 gets "点击查看" and
        // "朕知道了", type 0 gets only a positive button, and type 2 gets none.
        final String message[]={"朕知道了", "关门放狗", "", "点击查看"};
        final String cancel[]={"", "放你一马", "", "朕知道了"};
        // geTuiList is a static list shared with GetGeTuiReceiver, and this loop drains it,
        // showing one dialog per entry.
        if(GetGeTuiReceiver.geTuiList !=null&& GetGeTuiReceiver.geTuiList.size()>0){
            for (int i=0;i< GetGeTuiReceiver.geTuiList.size();i++) {
                final GeTuiEntity entity=GetGeTuiReceiver.geTuiList.get(i);
                // A new dialog per entry, so several pending notifications stack on screen at once
                // rather than replacing each other.
                AlertDialog alert = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground).create();
                if(!TextUtils.isEmpty(entity.getAlert().getTitle())){
                    alert.setTitle(entity.getAlert().getTitle());
                }
                if(!TextUtils.isEmpty(entity.getAlert().getText())){
                    alert.setMessage(entity.getAlert().getText());
                }
                // A positive button with no matching case below, as for type 0, only closes the
                // dialog, because AlertDialog buttons dismiss it after their listener runs.
                if(!TextUtils.isEmpty(message[entity.getAction().getType()])){
                    alert.setButton(DialogInterface.BUTTON_POSITIVE,message[entity.getAction().getType()], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (entity.getAction().getType()){
                                case 1://查看同偷
                                    // Type 1: the entry's param is sent as stealToken to the
                                    // stealN.counter method at GAMEHTTPURL, off the main thread,
                                    // and the reply is shown in a web page.
                                    new AsyncTask<String, Integer, JSONObject>(){
                                        @Override
                                        protected JSONObject doInBackground(String... params) {
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("stealToken",entity.getAction().getParam());
                                            RequestGson requestGson = new RequestGson();
                                            requestGson.setMethod("stealN.counter");
                                            requestGson.setParams(map);
                                            try {
                                                return HttpConnection.content2Http(requestGson, HttpConnection.GAMEHTTPURL);
                                            }  catch (ClientProtocolException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            // On a network failure an empty JSON object is
                                            // returned instead of null, so onPostExecute still
                                            // opens the page, just with empty params.
                                            return new JSONObject();
                                        }

                                        @Override
                                        protected void onPostExecute(JSONObject result) {
                                            // The fragment is added to the fm_null container, so
                                            // the subclass's layout must contain a view with that
                                            // id or the commit fails.
                                            if (result != null) {
                                                FragmentTransaction fm = BaseActivity.this.getSupportFragmentManager().beginTransaction();
                                                BaseWebViewFragment.OnLoadingFinishListener onLoadingFinishListener=new BaseWebViewFragment.OnLoadingFinishListener() {
                                                    @Override
                                                    public void onLoadingFinishListener(WebView mWebview) {
                                                        try {
                                                            JSONObject jsonObject=new JSONObject();
                                                            jsonObject.put("type",1);
                                                            jsonObject.put("params", result);
                                                            // Runs once the asset page has loaded, passing
                                                            // {"type":1,"params":<reply>} to the page's
                                                            // setDefault function; calling it earlier would find
                                                            // no function to call.
                                                            mWebview.loadUrl("javascript:setDefault(" + jsonObject+")");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                // The four animations are the enter, exit, pop-enter
                                                // and pop-exit animations, so the page slides in and
                                                // slides back out when popped.
                                                fm.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
                                                        R.anim.dock_left_enter, R.anim.dock_right_exit);
                                                fm.add(R.id.fm_null, BaseWebViewFragment.getInstance("file:///android_asset/steal/index.html?isFull=1",onLoadingFinishListener));
                                                // Adding to the back stack lets the Back key remove
                                                // the page and return to the screen underneath.
                                                fm.addToBackStack(null);
                                                fm.commit();

                                            }
                                        }

                                    }.execute();
                                    break;
                                // Type 3: the param is used directly as the URL of a web fragment
                                // laid over the current screen; no network request is made here.
                                case 3://弹出活动页面
                                    FragmentTransaction transaction = BaseActivity.this.getSupportFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
                                            R.anim.dock_left_enter, R.anim.dock_right_exit);
                                    transaction.add(R.id.fm_null, BaseWebViewFragment.getInstance(entity.getAction().getParam(),""));
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                    break;
                            }
                        }
                    });
                }
                // Only type 1 has work on the negative button; type 3's "朕知道了" falls through the
                // switch and just dismisses.
                if(!TextUtils.isEmpty(cancel[entity.getAction().getType()])){
                    alert.setButton(DialogInterface.BUTTON_NEGATIVE,cancel[entity.getAction().getType()], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (entity.getAction().getType()){
                                case 1://放你一马
                                    new AsyncTask<String, Integer, JSONObject>(){
                                        @Override
                                        protected JSONObject doInBackground(String... params) {
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("stealToken",entity.getAction().getParam());
                                            RequestGson requestGson = new RequestGson();
                                            // Same flow as the positive button but calls
                                            // stealN.ignore with the same stealToken.
                                            requestGson.setMethod("stealN.ignore");
                                            requestGson.setParams(map);
                                            // Here the result stays null on failure, so unlike the
                                            // counter call the page opens only when the request
                                            // returned something.
                                            JSONObject result = null;
                                            try {
                                                result = HttpConnection.content2Http(requestGson, HttpConnection.GAMEHTTPURL);
                                            }  catch (ClientProtocolException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            return result;
                                        }
                                        @Override
                                        protected void onPostExecute(JSONObject result) {
                                            if (result != null) {
                                                FragmentTransaction fm = BaseActivity.this.getSupportFragmentManager().beginTransaction();
                                                BaseWebViewFragment.OnLoadingFinishListener onLoadingFinishListener=new BaseWebViewFragment.OnLoadingFinishListener() {
                                                    @Override
                                                    public void onLoadingFinishListener(WebView mWebview) {
                                                        try {
                                                            JSONObject jsonObject=new JSONObject();
                                                            jsonObject.put("type", 1);
                                                            jsonObject.put("params", result);
                                                            mWebview.loadUrl("javascript:setDefault(" + jsonObject+")");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                fm.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
                                                        R.anim.dock_left_enter, R.anim.dock_right_exit);
                                                fm.add(R.id.fm_null, BaseWebViewFragment.getInstance("file:///android_asset/steal/index.html?isFull=1",onLoadingFinishListener));
                                                fm.addToBackStack(null);
                                                fm.commit();

                                            }
                                        }

                                    }.execute();
                                    break;
                            }
                            // Dismisses straight away while the request, if any, keeps running,
                            // and the page appears later from onPostExecute.
                            dialog.dismiss();
                        }
                    });
                }
                // Only the buttons close the dialog; touching outside it does nothing.
                alert.setCanceledOnTouchOutside(false);
                alert.show();
                // Removing entry i shifts the next one into slot i, so i-- makes the loop visit
                // that slot again. With two entries: i=0 shows and removes the first, i drops to
                // -1 and then rises to 0, the former second entry is shown and removed, and the
                // loop ends on an empty list.
                GetGeTuiReceiver.geTuiList.remove(i);
                i--;
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // with that same manager reach it.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(NOTIFITION);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateBroadCastReceiver, updateFilter);
        // Downloads finish only while the screen is started are caught, because onStop removes
        // this receiver; one that ends while the screen is stopped opens no installer.
        registerReceiver(receiver, new
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }
    @Override
    protected void onStop() {
        super.onStop();
        if (updateBroadCastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateBroadCastReceiver);
        }
        // Pairs with the registerReceiver call in onStart, so the two methods must stay balanced,
        // since unregistering a receiver that is not registered throws.
        unregisterReceiver(receiver);
    }
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // setToDefaults resets fields such as fontScale to 1, and pushing that into the resources
        // on every call keeps text from following the system font-size setting.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    //保存更新下载任务id的键
    public static final String DL_ID = "honeycar_update";
    public DownloadManager downloadManager;
    //下载的监犬
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id of the finished download is only logged; the status check uses the id stored
            // under DL_ID, so any finished download makes it look at the update download.
            Log.v("intent", "" + intent.getLongExtra(DownloadManager
                    .EXTRA_DOWNLOAD_ID, 0));
            queryDownloadStatus();
        }
    };

    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        // When no id is stored, the filter falls back to 0, the query matches no download, and
        // moveToFirst below fails so nothing happens.
        query.setFilterById(prefs.getLong(DL_ID, 0));
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // Paused and pending have no break and fall through to the running case, so each
                // logs its own line plus the following ones and then stops; no action is taken
                // while unfinished.
                case DownloadManager.STATUS_PAUSED:
                    Log.v("down", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("down", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    //下载中。。。
                    Log.v("down", "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载完成，打开安装界面
                    Log.v("down", "下载完成");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The stored id is looked up again to get the downloaded file's Uri, and the
                    // package-archive MIME type makes the system offer its installer for it.
                    Uri downloadFileUri = downloadManager.getUriForDownloadedFile(prefs.getLong(DL_ID, 0));
                    intent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                    startActivity(intent);
                    return;
                case DownloadManager.STATUS_FAILED:
                    Log.v("down", "STATUS_FAILED");
                    // A failed download is removed and its id cleared, so a later completion
                    // broadcast finds no stored id and does nothing.
                    downloadManager.remove(prefs.getLong(DL_ID, 0));
                    prefs.edit().remove(DL_ID).commit();
                    return;
            }
        }
    }

    /**
     * 检测请求结果，出错时回调onFail，有结果时回调onSuccess
     */
    public void isSuccess(JSONObject result) {
        // Same as isSuccess(result, true), so errors always reach onFail.
        isSuccess(result,true);
    }
    public void isSuccess(JSONObject result,boolean check) {
        try {
            // An error field wins over a result. With check false an error reply calls neither
            // callback. Any exception, including one from a null result, is only printed and no
            // callback runs.
            if (!TextUtils.isEmpty(result.optString(ResultGson.ERROR))) {
                if(check){
                    onFail(result.optInt(ResultGson.ID), result.getString(ResultGson
                            .ERROR));
                }
            } else if (!result.optString(ResultGson.RESULT).equals
                    ("null") && !"".equals(result.optString(ResultGson.RESULT))) {
                // Only a result that is neither empty nor the text "null" reaches onSuccess,
                // together with the reply's id field as the request id.
                onSuccess(result.optInt(ResultGson.ID), result.optString(ResultGson
                        .RESULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the result field as a raw string plus the reply's id, which lets a subclass tell
     * apart the requests it sent.
     */
    protected abstract void onSuccess(int requestId, String result);


    /**
     * Expects error to be the JSON of a ResultError whose code picks the branch: the update
     * prompt, the login prompt, or a plain toast of its message.
     */
    protected void onFail(int requrstId, String error) {
        Gson gson = new Gson();
        ResultError re = gson.fromJson(error, ResultError.class);

        switch (re.getCode()) {
            case ERROR_NEED_UPDATE:
                // The dialog cannot be cancelled, so the user must either start the update or
                // leave this screen through the exit button.
                if (alertUpdate == null) {
                    //创建更新对话框
                    alertUpdate = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground).setTitle("车蜜提示您").setCancelable(false).create();
                    //更新按钮
                    alertUpdate.setButton(DialogInterface.BUTTON_POSITIVE, "立即更新", new
                            DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int
                                        which) {
                                    //联网检测最新版本
                                    new AsyncTask<String, Integer, JSONObject>() {
                                        @Override
                                        protected JSONObject doInBackground(String... params) {
                                            RequestGson requestGson = new RequestGson();
                                            requestGson.setMethod("app.check_version");
                                            JSONObject result = null;
                                            try {
                                                // Unlike the notification calls, this uses
                                                // content2Http without a URL argument, so it goes to
                                                // HttpConnection's default endpoint.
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
                                            DialogUtil.hideLoadingProgressDialog();
                                            if (result == null) {
                                                Toast.makeText(BaseActivity.this, "检测失败",
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                //解析返回结果
                                                String resultStr = HttpConnection.isSuccess
                                                        (BaseActivity.this, result);
                                                // HttpConnection.isSuccess returns an empty string
                                                // when the version check has no update in it, which
                                                // is read as already up to date.
                                                if ("".equals(resultStr)) {
                                                    //没有相关内容
                                                    Toast.makeText(BaseActivity.this, "已经" +
                                                            "是最新版了", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    //进入自己的更新逻辑
                                                    //需要使用gson出来实例，并且获取到相关信息
                                                    Gson gson = new Gson();
                                                    // 序列化成Java内存对象
                                                    CheckVersion checkVersion = gson
                                                            .fromJson(resultStr,
                                                            CheckVersion.class);
                                                    //获取到了下载地址
                                                    Uri resource = Uri.parse(checkVersion
                                                            .getUrl());
                                                    // The download goes to the url of the parsed
                                                    // CheckVersion, over mobile or Wi-Fi but not while
                                                    // roaming.
                                                    DownloadManager.Request request = new DownloadManager.Request(resource);
                                                    request.setAllowedNetworkTypes( DownloadManager.Request
                                                            .NETWORK_MOBILE
                                                            | DownloadManager.Request.NETWORK_WIFI);
                                                    request.setAllowedOverRoaming(false);

                                                    //设置下载文件放置的路径，名字，
                                                    MimeTypeMap mimeTypeMap = MimeTypeMap
                                                            .getSingleton();
                                                    // The MIME type is taken from the URL's file
                                                    // extension, so a URL without a known extension
                                                    // leaves it unset.
                                                    String mimeString = mimeTypeMap
                                                            .getMimeTypeFromExtension
                                                                    (MimeTypeMap
                                                                            .getFileExtensionFromUrl
                                                                                    (checkVersion
                                                                                            .getUrl
                                                                                                    ()));
                                                    request.setMimeType(mimeString);
                                                    request.setShowRunningNotification(true);
                                                    request.setVisibleInDownloadsUi(true);
                                                    // Always saved as chemi.apk in the public download
                                                    // folder, so a later update writes to that same
                                                    // name.
                                                    request.setDestinationInExternalPublicDir
                                                            ("/download/", "chemi.apk");
                                                    request.setTitle(getResources().getString(R
                                                            .string.app_name));
                                                    //加入下载队列
                                                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                                    // The id returned by enqueue is stored under DL_ID,
                                                    // because the completion receiver looks the download
                                                    // up by that stored id and not by the broadcast's
                                                    // id.
                                                    long id = downloadManager.enqueue(request);
                                                    //保存id到sharedPreferences
                                                    PreferenceManager.getDefaultSharedPreferences
                                                            (BaseActivity.this)
                                                            .edit().putLong(DL_ID, id).commit();
                                                }
                                            }
                                        }
                                    }.execute();
                                }
                            });
                    //退出按钮
                    alertUpdate.setButton(DialogInterface.BUTTON_NEUTRAL, "退出", new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                }
                // Checking isShowing keeps repeated error replies from showing the same dialog
                // twice, while the message is still refreshed before each new show.
                if (!alertUpdate.isShowing()) {
                    alertUpdate.setMessage(re.getMessage());
                    alertUpdate.show();
                }
                break;
            //需要登陆
            case RE_LOGIN:
                // Built once like the update dialog. Its login button starts LoginActivity and
                // finishes this screen, and its exit button only finishes the screen.
                if (alertLogin == null) {
                    //创建登录对话框
                    alertLogin = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground).setTitle("车蜜提示您").setCancelable(false).create();
                    //登录按钮
                    alertLogin.setButton(DialogInterface.BUTTON_POSITIVE, "马上登录", new
                            DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int
                                        which) {
                                    Intent intent = new Intent(BaseActivity.this,
                                            LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    //退出按钮
                    alertLogin.setButton(DialogInterface.BUTTON_NEUTRAL, "退出", new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                }
                //无论如何都是需要登录的
                AppUtil.logout(BaseActivity.this);
                // Logout has already run by now, even if the dialog was already on screen, so
                // every reply with this code signs the user out.
                if (!alertLogin.isShowing()) {
                    alertLogin.setMessage(re.getMessage());
                    alertLogin.show();
                }
                break;

            default:
                // The plain error message is toasted only while the app is running, so replies
                // that arrive late stay silent.
                if (!AppUtil.CheckAppIsRuning(this)) {
                    return;
                }
                Toast.makeText(this, re.getMessage(), Toast.LENGTH_SHORT).show();
                break;

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call so StatisticsUtil sees each visible period of every
        // subclass screen without the subclass doing anything.
        StatisticsUtil.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onResume(this);
    }
}
