package com.solsaren.honeycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solsaren.honeycar.db.LocalPlanDBHelper;
import com.solsaren.honeycar.service.LocalPushService;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.activity.ScanCodeActivity;
import com.solsaren.honeycar.view.mainpage.GamesFragment;
import com.solsaren.honeycar.view.mainpage.MainPageFragment;
import com.solsaren.honeycar.view.mainpage.OilHistoryFragment;
import com.solsaren.honeycar.view.mainpage.RobOilFragment;
import com.solsaren.honeycar.view.mainpage.SearchTaoBaoFragment;
import com.solsaren.honeycar.view.user.MyTaskListFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The pages the home feed, its scan button and the "me" tab open, filled from the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest extends AppTestSupport {

    private static final long DAY_MS = 24 * 3600 * 1000L;

    @Test
    public void robOilMoreShowsTheActivitiesAndOpensOneWithTheToken() throws Exception {
        MainActivity main = loginToMain("13911000001");
        waitFor(() -> texts(screen(main)).contains("限时抢油"));
        View title = find(screen(main), "限时抢油");
        ((View) title.getParent()).findViewById(R.id.main_recommend_group_more).performClick();
        waitFor(() -> top(main) instanceof RobOilFragment && texts(top(main).getView()).contains("洗车券秒杀"));
        String page = texts(top(main).getView());
        // the running group is open with its activities; the ended and coming ones are closed
        assertTrue(page.contains("午间抢油：加满一箱") && page.contains("火热进行中"));
        ExpandableListView list = (ExpandableListView) top(main).getView().findViewById(R.id.expandablelist);
        scrollToEnd(list);
        page = texts(list);
        assertTrue(page.contains("已经结束") && page.contains("即将开放"));
        assertFalse(page.contains("早高峰抢油"));
        list.setSelection(0);
        idle(300);
        View row = rowWithText(list, "洗车券秒杀");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        waitFor(() -> top(main) instanceof BaseWebViewFragment);
        String token = SPUtil.getUserinfo(main, "accessToken", "");
        assertFalse(token.isEmpty());
        assertEquals("https://m.honeycar.example/rob/1002.html?from=app&accessToken=" + token,
                ((BaseWebViewFragment) top(main)).url);
    }

    @Test
    public void gamesItemShowsTheGamesAndOpensOne() throws Exception {
        MainActivity main = loginToMain("13911000002");
        tapFeedItem(main, "加油游戏");
        waitFor(() -> top(main) instanceof GamesFragment && gameRows(main) > 0);
        ListView list = list(top(main).getView(), R.id.lv_game);
        assertEquals(3, gameRows(main));
        // a pull while the server can't be reached ends, and the stored games stay
        server.stop();
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) top(main).getView().findViewById(R.id.lv_game);
        pullDown(pull);
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
        assertEquals(3, gameRows(main));
        list.performItemClick(list.getChildAt(1), 1, 0);
        waitFor(() -> top(main) instanceof BaseWebViewFragment);
        assertEquals("https://game.honeycar.example/shake/index.html", ((BaseWebViewFragment) top(main)).url);
    }

    @Test
    public void highReturnItemShowsTheGoodsAndTaobaoSearchFindsByKeyword() throws Exception {
        MainActivity main = loginToMain("13911000003");
        tapFeedItem(main, "高返商品");
        waitFor(() -> top(main) instanceof MainPageFragment && texts(top(main).getView()).contains("车载空气净化器"));
        String goods = texts(top(main).getView());
        assertTrue(goods.contains("负离子除甲醛，静音运行") && goods.contains("30.00元") && goods.contains("￥199元"));
        assertTrue(goods.contains("15%") && goods.contains("50.00元") && goods.contains("可用"));

        // the Taobao tab: all items, then the search page
        Fragment goodsPage = top(main);
        find(goodsPage.getView(), "好物推荐").performClick();
        waitFor(() -> texts(goodsPage.getView()).contains("高清夜视行车记录仪 1080P"));
        goodsPage.getView().findViewById(R.id.layout_search).performClick();
        waitFor(() -> top(main) instanceof SearchTaoBaoFragment);
        View search = top(main).getView();
        ((EditText) search.findViewById(R.id.et_search)).setText("行车记录仪");
        search.findViewById(R.id.btn_search).performClick();
        waitFor(() -> texts(search).contains("双镜头行车记录仪 前后双录"));
        assertTrue(texts(search).contains("高清夜视行车记录仪 1080P"));
        assertFalse(texts(search).contains("车载手机支架"));
        // an item goes to the Taobao store, which the Alibaba stand-in refuses: the page stays
        ListView found = list(search, R.id.lv_taobao);
        View item = rowWithText(found, "双镜头行车记录仪 前后双录");
        int position = found.getPositionForView(item);
        found.performItemClick(item, position, found.getItemIdAtPosition(position));
        idle(300);
        assertTrue(top(main) instanceof SearchTaoBaoFragment);

        ((EditText) search.findViewById(R.id.et_search)).setText("潜水艇");
        search.findViewById(R.id.btn_search).performClick();
        waitFor(() -> "没有更多商品了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount());
        assertFalse(texts(search).contains("行车记录仪 "));
    }

    @Test
    public void taskListShowsTheUsersTasksAndSharesTheShareTask() throws Exception {
        MainActivity main = loginToMain("13911000004");
        main.findViewById(R.id.rdo_main_menu_user).performClick();
        idle(300);
        main.findViewById(R.id.user_layout_task_list).performClick();
        waitFor(() -> top(main) instanceof MyTaskListFragment && texts(top(main).getView()).contains("完成推荐好友"));
        String page = texts(top(main).getView());
        assertTrue(page.contains("完成个人信息\n2.00") && page.contains("完成车辆与盒子绑定\n5.00"));
        assertTrue(page.contains("完成驾驶证认证\n3.00") && page.contains("完成推荐好友\n1.00"));
        ListView list = list(top(main).getView(), R.id.lv_business);
        View share = rowWithText(list, "完成推荐好友");
        int position = list.getPositionForView(share);
        list.performItemClick(share, position, list.getItemIdAtPosition(position));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void fundHistoryShowsTheUsersDaysPageByPage() throws Exception {
        String mobile = "13911000005";
        MainActivity main = loginToMain(mobile);
        long now = System.currentTimeMillis();
        for (int day = 1; day <= 11; day++) {
            server.addFund(mobile, now - day * DAY_MS, day == 3 ? -4.5f : day, "抢油奖励D" + day);
        }
        main.findViewById(R.id.rdo_main_menu_user).performClick();
        // 10 (sign-up gift) + 1 + 2 + 4 + ... + 11 - 4.5
        waitFor(() -> "68.50".equals(((TextView) main.findViewById(R.id.tv_user_fund)).getText().toString()));
        main.findViewById(R.id.config_layout_fund).performClick();
        waitFor(() -> top(main) instanceof OilHistoryFragment && texts(top(main).getView()).contains("新用户注册奖励"));
        View page = top(main).getView();
        assertEquals("68.50", ((TextView) page.findViewById(R.id.config_oilhistory_fund)).getText().toString());
        assertEquals("73.00", ((TextView) page.findViewById(R.id.user_income)).getText().toString());
        assertEquals("4.50", ((TextView) page.findViewById(R.id.user_expenses)).getText().toString());
        assertTrue(texts(page).contains("+10.00"));
        // the first page holds today and the 9 days before it
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) page.findViewById(R.id.lv_config_oilhistory);
        ExpandableListView list = (ExpandableListView) pull.getRefreshableView();
        assertEquals(10, list.getExpandableListAdapter().getGroupCount());
        scrollToEnd(list);
        assertTrue(texts(page).contains("抢油奖励D9"));
        assertFalse(texts(page).contains("抢油奖励D10"));

        pullUp(pull);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 12);
        scrollToEnd(list);
        assertTrue(texts(page).contains("抢油奖励D11\n+11.00"));
        // no more days
        pullUp(pull);
        waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(12, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void scannedPageJsonOpensThePageAndScannedAddressOpensTheWebPage() throws Exception {
        MainActivity main = loginToMain("13911000006");
        main.findViewById(R.id.toolbar_scancode_layout).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        scan(main, "{\"goType\":2,\"param\":{}}");
        waitFor(() -> top(main) instanceof GamesFragment && gameRows(main) == 3);

        main.onBackPressed();
        idle(300);
        main.findViewById(R.id.toolbar_scancode_layout).performClick();
        scan(main, "https://m.honeycar.example/activity/wash.html");
        waitFor(() -> top(main) instanceof BaseWebViewFragment);
        assertEquals("https://m.honeycar.example/activity/wash.html", ((BaseWebViewFragment) top(main)).url);
    }

    @Test
    public void localPlanServicePostsTheComingActivityWhenItBegins() throws Exception {
        loginToMain("13911000007");
        // the login's push settings started the service (activity pushes on)
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(started);
        } while (!LocalPushService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(LocalPushService.class, started).create().startCommand(0, 1);
        LocalPlanDBHelper plans = new LocalPlanDBHelper(RuntimeEnvironment.getApplication());
        waitFor(() -> plans.getAllPlanCount() == 1);
        idle(300);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        // the coming activity begins in 90 minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(91));
        assertEquals(1, shadowOf(nm).size());
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String shown = texts(posted.contentView.apply(RuntimeEnvironment.getApplication(), parent));
        assertTrue(shown.contains("晚八点油箱大放送") && shown.contains("每晚八点准时开抢，提醒你别错过"));
        assertEquals(0, plans.getAllPlanCount());
    }

    @Test
    public void emptyScanReturnsNothingAndAnUnknownCodeIsRefused() throws Exception {
        MainActivity main = loginToMain("13911000008");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.toolbar_scancode_layout).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        ScanCodeActivity scan = open(ScanCodeActivity.class, forResult.intent);
        scan.findViewById(R.id.scan_code_ok).performClick();
        assertFalse(scan.isFinishing());

        main.findViewById(R.id.toolbar_scancode_layout).performClick();
        scan(main, "车蜜加油站");
        assertTrue(ShadowToast.showedToast("无法识别的二维码"));
        assertEquals(0, main.fragmentManager.getBackStackEntryCount());
    }

    // --- helpers ---

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The page on top of MainActivity's fm_null, or null when the tabs show. */
    /** The visible TextView showing exactly the text, or null. */
    /** The list inside a pull-to-refresh view. */
    private static ListView list(View page, int id) {
        return (ListView) ((PullToRefreshBase<?>) page.findViewById(id)).getRefreshableView();
    }

    /** The list's row showing the text. */
    private static View rowWithText(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps an item of the home feed (its icon and text). */
    private static void tapFeedItem(MainActivity main, String text) throws Exception {
        waitFor(() -> find(screen(main), text) != null);
        ((View) find(screen(main), text).getParent()).performClick();
    }

    private static int gameRows(MainActivity main) {
        ListView list = list(top(main).getView(), R.id.lv_game);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its last row. */
    private static void scrollToEnd(ListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        idle(300);
    }

    /** Drags the list up from its end, as a finger does to load the next page. */
    private static void pullUp(PullToRefreshBase<?> pull) throws Exception {
        scrollToEnd((ListView) pull.getRefreshableView());
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 15, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** Scans a code: the scan page MainActivity started for request 11 hands its result back. */
    private static void scan(MainActivity main, String code) throws Exception {
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SCAN, forResult.requestCode);
        assertEquals(ScanCodeActivity.class.getName(), forResult.intent.getComponent().getClassName());
        ScanCodeActivity scan = open(ScanCodeActivity.class, forResult.intent);
        ((EditText) scan.findViewById(R.id.scan_code_value)).setText(code);
        scan.findViewById(R.id.scan_code_ok).performClick();
        assertTrue(scan.isFinishing());
        shadowOf(main).receiveResult(forResult.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle(300);
    }
}
