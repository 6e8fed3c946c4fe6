package com.solsaren.honeycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solsaren.honeycar.application.SolsarenApplication;
import com.solsaren.honeycar.db.MessageDBHelper;
import com.solsaren.honeycar.db.UserDataDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.receiver.GetGeTuiReceiver;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.activity.LoadingActivity;
import com.solsaren.honeycar.view.activity.LoginActivity;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.user.UserFragment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsWebTest extends AppTestSupport {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        UserFragment.need_update_user = true;
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void checkForUpdatesOffersTheServersDownload() throws Exception {
        MainActivity main = openSettings(loginToMain("13913000001"));
        main.findViewById(R.id.config_layout_check).performClick();
        AlertDialog offer = waitForDialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("新增好友排行"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("honeycar_update", -1);
        assertEquals("https://download.honeycar.example/chemi.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
    }

    @Test
    public void checkForUpdatesOnTheReleasedVersionSaysLatest() throws Exception {
        MainActivity main = openSettings(loginToMain("13913000002"));
        int installed = SolsarenApplication.AppVersionCode;
        SolsarenApplication.AppVersionCode = 2; // the release the server's data holds
        try {
            main.findViewById(R.id.config_layout_check).performClick();
            waitFor(() -> "已经是最新版了".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            SolsarenApplication.AppVersionCode = installed;
        }
    }

    @Test
    public void logoutReturnsToLoginAndDropsTheToken() throws Exception {
        MainActivity main = openSettings(loginToMain("13913000003"));
        String token = UserDataDBHelper.getLoginToken(app);
        main.findViewById(R.id.btn_quit).performClick();
        AlertDialog ask = waitForDialog();
        assertTrue(ShadowToast.showedToast("退出成功"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(rpc(token, "user.query_user_state").contains("-32002"));
    }

    @Test
    public void tradePasswordIsSetWithTheLoginPassword() throws Exception {
        // the page the system rebuilds, as on a rotation, still sets the trade password
        MainActivity main = recreate(openPasswordChange(loginToMain("13913000004"), R.id.layout_update_bay_password));
        changePassword(main, "abc123", "pay456");
        waitFor(() -> "支付密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> main.findViewById(R.id.edt_old_password) == null);
    }

    @Test
    public void welcomeGuideShowsAgainAndLeadsBackToMain() throws Exception {
        MainActivity main = openSettings(loginToMain("13913000011"));
        main.findViewById(R.id.rlayout_welcome_guide).performClick();
        LoadingActivity loading = open(LoadingActivity.class, shadowOf(main).getNextStartedActivity());
        ViewPager pages = (ViewPager) loading.findViewById(R.id.vp_loadingImg);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        idle(300);
        loading.findViewById(R.id.loading_service_toMainActivity).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void pushWhileInBackgroundIsStoredAndNotified() throws Exception {
        loginToMain("13913000005");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        push("{\"alert\":{\"title\":\"车蜜\",\"text\":\"您的爱车本周限行提醒\"},\"action\":{\"type\":0,\"param\":\"\"}}");
        Cursor messages = new MessageDBHelper(app).getAllMessage();
        assertTrue(messages.moveToFirst());
        assertEquals("您的爱车本周限行提醒", messages.getString(messages.getColumnIndex("message")));
        messages.close();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        View shown = n.contentView.apply(app, null);
        assertEquals("您的爱车本周限行提醒", ((TextView) shown.findViewById(R.id.notification_name)).getText().toString());
        assertTrue(GetGeTuiReceiver.geTuiList.isEmpty());
    }

    @Test
    public void theftPushCounteredOpensTheStealPageWithTheGameServersAnswer() throws Exception {
        MainActivity main = loginToMain("13913000014");
        closeScreensUnder(main);
        ShadowAlertDialog.reset();
        push("{\"alert\":{\"title\":\"车蜜防盗\",\"text\":\"有人在动你的车\"},\"action\":{\"type\":1,\"param\":\"steal-7f3a\"}}");
        AlertDialog ask = waitForDialog();
        assertEquals("放你一马", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 关门放狗
        waitFor(() -> top(main) instanceof BaseWebViewFragment);
        WebView web = (WebView) top(main).getView().findViewById(R.id.web_null);
        waitFor(() -> "file:///android_asset/steal/index.html?isFull=1".equals(shadowOf(web).getLastLoadedUrl()));
        try (Scanner page = new Scanner(app.getAssets().open("steal/index.html"), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("function setDefault(json)"));
        }
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100); // the page has loaded
        String handed = shadowOf(web).getLastLoadedUrl();
        assertTrue(handed, handed.startsWith("javascript:setDefault({\"type\":1,\"params\":")
                && handed.contains("\"stealToken\":\"steal-7f3a\"") && handed.contains("\"choice\":\"counter\""));
    }

    @Test
    public void transferRouteAnswersThePage() throws Exception {
        MainActivity main = loginToMain("13913000006");
        WebView web = openPushedPage(main, "notice");
        waitFor(() -> server.pageUrl("notice").equals(shadowOf(web).getLastLoadedUrl()));
        route(web, "app://transfer?method=user.query_push_setting&id=7&realm=jsonrpc&param={}");
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:didReceiveResponse("));
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.contains("\"id\":7") && answer.contains("\"activity\":true"));
    }

    @Test
    public void serverPagePackageIsDownloadedThenUsedOffline() throws Exception {
        MainActivity main = loginToMain("13913000007");
        WebView web = openPushedPage(main, "activity");
        AlertDialog ask = waitForDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("未发现本地文件，是否下载？"));
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        String offline = "file:///" + app.getFilesDir() + "/activity/index.html";
        waitFor(() -> offline.equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(new File(app.getFilesDir(), "activity/config.json").isFile());
        main.onBackPressed();
        idle(300);
        ShadowAlertDialog.reset();
        WebView again = openPushedPage(main, "activity");
        waitFor(() -> offline.equals(shadowOf(again).getLastLoadedUrl()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pageKeepsItsShareAndCloseAfterAFriendsPageAboveCloses() throws Exception {
        MainActivity main = loginToMain("13913000012");
        WebView web = openPushedPage(main, "notice");
        route(web, "app://native?method=goToFriend&param={\"friendId\":1}");
        main.onBackPressed();
        idle(300);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_sharesdk, 0));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(R.drawable.icon_actionbar_close, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle(300);
        assertEquals(0, main.fragmentManager.getBackStackEntryCount());
    }

    @Test
    public void appBelowTheLowestServedVersionIsAskedToUpdate() throws Exception {
        loginToMain("13913000013");
        SolsarenApplication.AppVersionCode = 0; // below the release's lowest served version
        ShadowAlertDialog.reset();
        open(MainActivity.class, null);
        AlertDialog update = waitForDialog();
        assertEquals("立即更新", update.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    // Rules and error paths the jobs rest on

    @Test
    public void wrongOldPasswordIsRefusedWithTheServersMessage() throws Exception {
        MainActivity main = openPasswordChange(loginToMain("13913000008"), R.id.layout_update_password);
        changePassword(main, "wrong1", "xyz789");
        waitFor(() -> "原始密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(main.findViewById(R.id.edt_old_password));
    }

    @Test
    public void nativeRoutesOfAPage() throws Exception {
        MainActivity main = loginToMain("13913000009");
        WebView web = openPushedPage(main, "notice");
        // tel: asks for CALL_PHONE, and calls that number once granted
        route(web, "tel:4008001234");
        assertEquals("android.permission.CALL_PHONE", shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(102, new String[]{"android.permission.CALL_PHONE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
        // goToBox closes the page on the box tab
        route(web, "app://native?method=goToBox");
        idle(300);
        assertEquals(0, main.fragmentManager.getBackStackEntryCount());
        assertTrue(((RadioButton) main.findViewById(R.id.rdo_main_menu_box)).isChecked());
    }

    @Test
    public void pageSharesThroughItsRoutesAndTheChemiInterface() throws Exception {
        MainActivity main = loginToMain("13913000010");
        WebView web = openPushedPage(main, "activity");
        // setShare keeps what the toolbar's share button hands to the share panel
        route(web, "app://native?method=setShare&param={\"shareType\":0,\"title\":\"车蜜冬季保养节\",\"desc\":\"保养5折起\"}");
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_sharesdk, 0);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("车蜜冬季保养节", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("保养5折起", send.getStringExtra(Intent.EXTRA_TEXT));
        // the page's script calls chemi.getShare, which shares at once (the bridge calls it by reflection)
        Object chemi = shadowOf(web).getJavascriptInterface("chemi");
        Method getShare = chemi.getClass().getMethod("getShare", String.class);
        getShare.setAccessible(true);
        getShare.invoke(chemi, "{\"title\":\"车蜜\",\"desc\":\"一起养车\",\"url\":\"" + server.pageUrl("activity") + "\"}");
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("一起养车\n" + server.pageUrl("activity"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the settings from the me tab once it shows the user the server answered. */
    private MainActivity openSettings(MainActivity main) throws Exception {
        String name = "车主" + UserInfoDBHelper.getUserInfo(app, "mobile", "").substring(7);
        main.findViewById(R.id.rdo_main_menu_user).performClick();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains(name));
        main.findViewById(R.id.config_layout_intercalate).performClick();
        idle(300);
        return main;
    }

    /** Opens the account settings' password row from the settings. */
    private MainActivity openPasswordChange(MainActivity main, int row) throws Exception {
        openSettings(main).findViewById(R.id.config_layout_login).performClick();
        idle(300);
        main.findViewById(row).performClick();
        idle(300);
        return main;
    }

    private static void changePassword(MainActivity main, String old, String pass) {
        ((EditText) main.findViewById(R.id.edt_old_password)).setText(old);
        ((EditText) main.findViewById(R.id.edt_new_password)).setText(pass);
        ((EditText) main.findViewById(R.id.edt_new_re_password)).setText(pass);
        main.findViewById(R.id.btn_commit).performClick();
    }

    private static AlertDialog waitForDialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Hands a payload to the receiver as the Getui SDK does (action GET_MSG_DATA = 10001). */
    private void push(String payload) throws Exception {
        Intent intent = new Intent(app, GetGeTuiReceiver.class);
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(intent);
        idle(200);
    }

    /** The server pushes its activity page NAME (action type 3); the user taps 点击查看 in the app. */
    private WebView openPushedPage(MainActivity main, String name) throws Exception {
        closeScreensUnder(main);
        ShadowAlertDialog.reset();
        push("{\"alert\":{\"title\":\"车蜜活动\",\"text\":\"新活动上线\"},\"action\":{\"type\":3,\"param\":\""
                + server.pageUrl(name) + "\"}}");
        waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        idle(300);
        BaseWebViewFragment page = (BaseWebViewFragment) main.fragmentManager.findFragmentById(R.id.fm_null);
        return (WebView) page.getView().findViewById(R.id.web_null);
    }

    /** The page navigates to url, as a link or location.href does. */
    private static void route(WebView web, String url) throws Exception {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle(200);
    }

    /**
     * A download request as the device makes it for an app targeting SDK 28 (legacy external storage): the
     * public folder may have any name. Robolectric's own request refuses all but the standard names from SDK 29 on.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            assertTrue(dir.isDirectory() || dir.mkdirs());
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /** One JSON-RPC call to the server with the given token; the raw answer. */
    private static String rpc(String token, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("honeycar.server") + "/jsonrpc").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"" + method + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
