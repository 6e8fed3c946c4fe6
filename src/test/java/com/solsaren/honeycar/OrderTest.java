/*
 * Drives the shop flow end to end through the real MainActivity under Robolectric. A goods web
 * page hands the app a route URL, and the app opens the count and order pages. Payment, the
 * address book and the order list are then checked against what the test server holds. Each test
 * logs in with its own mobile number, so fund, addresses and orders start fresh for that user. The
 * private helpers act as a user's taps and let the main looper run afterwards, because page
 * changes and server replies arrive as posted work; waitFor covers replies whose timing isn't
 * fixed.
 */
package com.solsaren.honeycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.pay.AddAddressFragment;
import com.solsaren.honeycar.view.pay.AddressSelectFragment;
import com.solsaren.honeycar.view.pay.GoodsCountFragment;
import com.solsaren.honeycar.view.pay.OrderInfoFragment;
import com.solsaren.honeycar.view.user.myorder.MyOrdersFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Uses loginToMain, server, top, text, texts, find, idle and waitFor from AppTestSupport, so every
 * flow stays at the level of views and clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTestSupport {

    /** What the goods web pages hand the app (the same goods as the server's "orderGoods"). */
    private static final String ROADSHOW = "{\"goodsId\":\"4\",\"group\":\"fuel\",\"goodsName\":\"玻璃水\",\"activityId\":\"101\","
            + "\"price\":10,\"minimum\":0,\"canUseFund\":1,\"isNeedPost\":0,\"canUseMoney\":1,\"canUseConpon\":0,\"count\":0,\"maxAmount\":3}";
    /**
     * Unlike ROADSHOW it has isNeedPost 1 and a non-zero minimum, so an order for it needs a
     * delivery address; one test cuts maxAmount from 5 to 2 with a string replace.
     */
    private static final String CHARGER = "{\"goodsId\":\"1\",\"group\":\"back\",\"goodsName\":\"车载充电器\",\"price\":39.9,"
            + "\"minimum\":9.9,\"canUseFund\":1,\"isNeedPost\":1,\"canUseMoney\":1,\"canUseConpon\":0,\"count\":0,\"maxAmount\":5}";

    @Test
    public void orderPaidByFundCompletesAndShowsInMyOrders() throws Exception {
        MainActivity main = loginToMain("13912000001");
        // An untouched user holds 10.00, as the Alipay test's final balance shows, so 40 + 10
        // gives the 50.00 awaited on the order page.
        server.addFund("13912000001", System.currentTimeMillis(), 40f, "充值"); // 50 with the sign-up gift
        openPage(main, "玻璃水");
        // goToOrder opens the goods count page first, as the cast on the next line requires.
        route(main, "goToOrder", ROADSHOW);
        GoodsCountFragment count = (GoodsCountFragment) top(main);
        // Starting from 1, one tap up makes 2 items at price 10, so the money label reads 20.0.
        count.getView().findViewById(R.id.iv_good_count_up).performClick();
        assertEquals("20.0", text(count.getView(), R.id.tv_good_money));
        count.getView().findViewById(R.id.tv_go_settlement).performClick();
        idle(300);
        View order = top(main).getView();
        // The order page shows the balance only once the server replies, so it is polled rather
        // than read at once.
        waitFor(() -> "50.00".equals(text(order, R.id.tv_goods_my_money)));
        // Tapping the balance row applies the fund; 50 covers the 20.00, so nothing is left to
        // pay.
        order.findViewById(R.id.order_good_my_money_layout).performClick();
        assertEquals("0.00", text(order, R.id.order_good_need_money));
        order.findViewById(R.id.order_bay_btn).performClick();
        // The confirmation dialog appears only after the server accepts the order, and its message
        // is matched exactly.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "系统已收到您的订单，请在订单列表中查看详情。"
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // the event's reward (2 × 2.5) pops up a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The reward pop-up is read as the application's latest PopupWindow; +5.0 is 2 items ×
        // 2.5.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertTrue(texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).contains("+5.0"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(300);

        back(main); // the goods count page asks first
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        back(main);
        View orders = openMyOrders(main);
        // Orders load from the server, so the list is polled until the goods name shows; row is
        // also the assertion message, so a failure prints what the list held.
        waitFor(() -> texts(orders).contains("玻璃水"));
        String row = texts(orders);
        assertTrue(row, row.contains("已完成") && row.contains("共2件商品") && row.contains("￥20.00") && row.contains("￥0.00"));
        // 50 - 20 spent + 5 rewarded
        main.fragmentManager.popBackStack();
        // The fund label belongs to the me tab, so it is looked up from the decor view once the
        // order list has been popped.
        waitFor(() -> "35.00".equals(text(main.getWindow().getDecorView(), R.id.tv_user_fund)));
    }

    @Test
    public void alipayOrderGetsTheUnpaidAnswerAndStaysUnpaid() throws Exception {
        MainActivity main = loginToMain("13912000002");
        openPage(main, "玻璃水");
        // With count set to 1, goToOrderPay opens the order page directly, skipping the count
        // page.
        route(main, "goToOrderPay", ROADSHOW.replace("\"count\":0", "\"count\":1"));
        View order = top(main).getView();
        // Here 10.00 is the new user's own balance, not the price.
        waitFor(() -> "10.00".equals(text(order, R.id.tv_goods_my_money)));
        order.findViewById(R.id.order_bay_btn).performClick();
        // With no payment method chosen, buying only shows a toast.
        assertTrue(ShadowToast.showedToast("请选择支付方式"));
        order.findViewById(R.id.order_pay_weixin_layout).performClick();
        order.findViewById(R.id.order_bay_btn).performClick();
        // No WeChat app is installed under Robolectric, so the WeChat path stops at its install
        // prompt.
        assertTrue(ShadowToast.showedToast("请安装微信后重试！"));
        order.findViewById(R.id.order_pay_ali_layout).performClick();
        order.findViewById(R.id.order_bay_btn).performClick();
        // The Alipay attempt ends in a failure toast and the app stays on OrderInfoFragment, so
        // the order is left unpaid.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(main) instanceof OrderInfoFragment);

        // Two backs leave the order page and then the goods page.
        back(main);
        back(main);
        View orders = openMyOrders(main);
        waitFor(() -> texts(orders).contains("玻璃水"));
        String row = texts(orders);
        // The order exists, but it is not marked completed.
        assertTrue(row, row.contains("￥10.00") && row.contains("￥0.00") && !row.contains("已完成"));
        main.fragmentManager.popBackStack();
        idle(300);
        // Nothing was deducted, so the balance is still the sign-up amount.
        assertEquals("10.00", text(main.getWindow().getDecorView(), R.id.tv_user_fund));
    }

    @Test
    public void addressAddedInTheBookBecomesTheOrdersAddress() throws Exception {
        MainActivity main = loginToMain("13912000003");
        // The address book is opened from the me tab here rather than from an order.
        main.findViewById(R.id.rdo_main_menu_user).performClick();
        main.findViewById(R.id.config_layout_goodsreceiptaddress).performClick();
        idle(500);
        AddressSelectFragment book = (AddressSelectFragment) top(main);
        // An empty recipient is refused and the form stays on top, so the next fillAddress refills
        // that same form instead of opening a new one.
        addAddress(main, "", "13912000003", "世纪大道1号");
        assertTrue(ShadowToast.showedToast("收件人不能为空"));
        assertTrue(top(main) instanceof AddAddressFragment);
        fillAddress(main, "王小明", "13912000003", "世纪大道1号");
        // Saving returns to the same book instance; the wait also covers the server round trip
        // that adds the row.
        waitFor(() -> top(main) == book && texts(book.getView()).contains("王小明"));
        // The second entry uses a landline number, which the form accepts.
        addAddress(main, "李小红", "021-55556666", "漕溪北路2号");
        waitFor(() -> top(main) == book && texts(book.getView()).contains("李小红"));

        ListView list = (ListView) book.getView().findViewById(R.id.address_select_listview);
        // Relies on index 0 being the first saved address and index 1 the second; making the
        // second the default is confirmed by its label.
        list.getChildAt(1).findViewById(R.id.layout_default_address).performClick();
        waitFor(() -> texts(list.getChildAt(1)).contains("默认地址"));
        // Deleting asks for confirmation, and the positive button goes ahead.
        list.getChildAt(0).findViewById(R.id.layout_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !texts(book.getView()).contains("王小明"));
        // The remaining row shows province, city, district and street run together, with the
        // places coming from fillAddress's picks.
        assertTrue(texts(book.getView()).contains("上海市上海市徐汇区漕溪北路2号"));

        back(main);
        // Back on the home tab, the charger's goods need shipping, so the order page loads an
        // address.
        main.findViewById(R.id.rdo_main_menu_main).performClick();
        openPage(main, "车载充电器");
        route(main, "goToOrder", CHARGER);
        top(main).getView().findViewById(R.id.tv_go_settlement).performClick();
        idle(300);
        View order = top(main).getView();
        // The order page takes the default address, which is now the only one.
        waitFor(() -> "李小红".equals(text(order, R.id.order_address_name)));
        assertEquals("021-55556666", text(order, R.id.order_address_phone));
    }

    @Test
    public void goodsPageAsksForAnAddressAndGetsTheTappedOne() throws Exception {
        MainActivity main = loginToMain("13912000004");
        openPage(main, "车载充电器");
        // The WebView is kept before routing because the address book covers it, and the reply has
        // to be read from this page afterwards.
        WebView page = (WebView) top(main).getView().findViewById(R.id.web_null);
        // A null param makes route send id=7, the request id that the page's JSON-RPC reply must
        // echo.
        route(main, "goToAddress", null);
        AddressSelectFragment book = (AddressSelectFragment) top(main);
        book.getView().findViewById(R.id.btn_add_new_address).performClick();
        idle(300);
        fillAddress(main, "张三", "13912000004", "中山路3号");
        waitFor(() -> top(main) == book && texts(book.getView()).contains("张三"));
        ListView list = (ListView) book.getView().findViewById(R.id.address_select_listview);
        // Tapping the row body, not its default or delete control, chooses the address.
        list.getChildAt(0).findViewById(R.id.layout_address).performClick();
        idle(300);
        String js = shadowOf(page).getLastLoadedUrl();
        // The app answers by loading a javascript: URL that calls didReceiveResponse with a
        // JSON-RPC 2.0 result carrying id 7 and the chosen address, then returns to the web page.
        assertTrue(js, js.startsWith("javascript:didReceiveResponse({\"jsonrpc\":\"2.0\",\"id\":7,\"result\":"));
        assertTrue(js, js.contains("张三") && js.contains("中山路3号"));
        assertTrue(top(main) instanceof BaseWebViewFragment);
    }

    @Test
    public void myOrdersReloadsOnAPullDownAfterItsFirstPage() throws Exception {
        // A new user has no orders, so the first load ends with the no-history toast.
        MainActivity main = loginToMain("13912000006");
        View orders = openMyOrders(main);
        waitFor(() -> ShadowToast.showedToast("没有历史记录了"));
        // The first toast's work finishes before the reset, so the next showedToast can only match
        // a toast raised by the pull.
        idle(1000);
        ShadowToast.reset();
        View list = orders.findViewById(R.id.listivew);
        long t = SystemClock.uptimeMillis();
        // A synthetic drag goes down at y=20, moves every 10 px to y=900 with event times t+y, and
        // lifts at t+1000, pulling the list down from its top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 30; y <= 900; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        waitFor(() -> ShadowToast.showedToast("没有历史记录了"));
    }

    @Test
    public void countStaysWithinTheGoodsLimitsAndAShipmentNeedsAnAddress() throws Exception {
        MainActivity main = loginToMain("13912000005");
        openPage(main, "车载充电器");
        // Cutting maxAmount to 2 makes the upper limit reachable in two taps.
        route(main, "goToOrder", CHARGER.replace("\"maxAmount\":5", "\"maxAmount\":2"));
        View count = top(main).getView();
        // Down from the starting count of 1 leaves it at 1, so the count doesn't drop below one.
        count.findViewById(R.id.iv_good_count_dowm).performClick();
        assertEquals("1", text(count, R.id.tv_good_count));
        // The second tap up reaches the limit of 2; the up button is then hidden, so no third tap
        // is possible.
        count.findViewById(R.id.iv_good_count_up).performClick();
        count.findViewById(R.id.iv_good_count_up).performClick();
        assertEquals("2", text(count, R.id.tv_good_count));
        assertEquals(View.GONE, count.findViewById(R.id.iv_good_count_up).getVisibility());
        assertTrue(text(count, R.id.tv_good_minimum).contains("30.0"));

        count.findViewById(R.id.tv_go_settlement).performClick();
        idle(300);
        View order = top(main).getView();
        // Waiting for the balance confirms the order page has loaded before its address prompt is
        // checked.
        waitFor(() -> "10.00".equals(text(order, R.id.tv_goods_my_money)));
        // With no address on file, the add-address prompt is visible.
        assertEquals(View.VISIBLE, order.findViewById(R.id.order_add_address).getVisibility());
        order.findViewById(R.id.order_pay_ali_layout).performClick();
        // Even with a payment method chosen, goods that need posting are refused without an
        // address.
        order.findViewById(R.id.order_bay_btn).performClick();
        assertTrue(ShadowToast.showedToast("请选择收货地址"));
        // an empty phone number is refused by the form the order page opens
        order.findViewById(R.id.order_add_address).performClick();
        idle(300);
        // fillAddress saves with an empty phone, and the form refuses it and stays open.
        fillAddress(main, "赵六", "", "中山路3号");
        assertTrue(ShadowToast.showedToast("联系方式不能为空"));
        assertTrue(top(main) instanceof AddAddressFragment);
        // filled in, it is saved and the order page reloads with it
        ((EditText) top(main).getView().findViewById(R.id.add_address_phone)).setText("13912000005");
        // Only the phone is set again; the other fields and the picked places remain from the
        // refused attempt, so save alone completes the form.
        save(main);
        // The same order view is updated in place: it now shows the name and hides the prompt.
        waitFor(() -> "赵六".equals(text(order, R.id.order_address_name)));
        assertEquals(View.GONE, order.findViewById(R.id.order_add_address).getVisibility());
    }

    // ---- helpers: a user's taps

    /** Scrolls the home feed to the item showing that text and taps it; its web page opens. */
    private static void openPage(MainActivity main, String item) throws Exception {
        // tab0 is the home tab; waiting for a known heading means the feed's data has arrived
        // before any scrolling.
        View home = main.fragmentManager.findFragmentByTag("tab0").getView();
        waitFor(() -> texts(home).contains("车蜜冬季保养节"));
        AbsListView feed = ((PullToRefreshBase<? extends AbsListView>) home.findViewById(R.id.main_recommend_list)).getRefreshableView();
        // Scrolls one row at a time until the text is rendered, since a ListView only builds rows
        // it shows; the loop ends at the last row.
        for (int i = 0; i < feed.getCount() && find(home, item) == null; i++) {
            feed.setSelection(i);
            idle(200);
        }
        // The match may be a child view inside the row, so the code climbs parents to the first
        // clickable one.
        View v = find(home, item);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle(500);
        assertTrue(top(main) instanceof BaseWebViewFragment);
    }

    /** The web page on top hands the app a route, as its links do. */
    private static void route(MainActivity main, String method, String param) throws Exception {
        WebView page = (WebView) top(main).getView().findViewById(R.id.web_null);
        String url = "app://native?method=" + method + (param == null ? "&id=7" : "&param=" + param);
        // The WebViewClient must return true, meaning the app handled the URL rather than letting
        // the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        idle(500);
    }

    /** The back key: the page on top gets it first. */
    private static void back(MainActivity main) throws Exception {
        // Both down and up are sent, as a real key press would send them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(300);
    }

    /**
     * Opens the order list from the me tab and returns its view.
     */
    private static View openMyOrders(MainActivity main) throws Exception {
        main.findViewById(R.id.rdo_main_menu_user).performClick();
        main.findViewById(R.id.config_my_order).performClick();
        idle(300);
        assertTrue(top(main) instanceof MyOrdersFragment);
        return top(main).getView();
    }

    private static void addAddress(MainActivity main, String name, String tel, String address) throws Exception {
        // The page on top must be an address book with an add button.
        top(main).getView().findViewById(R.id.btn_add_new_address).performClick();
        idle(300);
        fillAddress(main, name, tel, address);
    }

    /** Fills the address form on top, picks 上海市 徐汇区 and taps 保存. */
    private static void fillAddress(MainActivity main, String name, String tel, String address) throws Exception {
        // The form is captured before the place picker opens, so later lookups go to the form and
        // not to whatever is on top.
        View form = top(main).getView();
        ((EditText) form.findViewById(R.id.add_address_name)).setText(name);
        ((EditText) form.findViewById(R.id.add_address_phone)).setText(tel);
        ((EditText) form.findViewById(R.id.add_address_address)).setText(address);
        // Opens the place picker and chooses province, city and district through pickPlaces from
        // AppTestSupport.
        form.findViewById(R.id.add_address_layout_city).performClick();
        pickPlaces(main, "上海市", "上海市", "徐汇区");
        idle(300);
        // The joined label is checked before saving, so a failed pick shows up here rather than as
        // a refusal later.
        assertEquals("上海市-上海市-徐汇区", text(form, R.id.add_address_city));
        save(main);
    }

    /** Taps the form's 保存. */
    private static void save(MainActivity main) throws Exception {
        // Save is the first item of the activity's toolbar menu and is invoked through the menu
        // itself.
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        idle(500);
    }
}
