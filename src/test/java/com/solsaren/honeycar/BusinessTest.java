/*
 * Drives the app's shop-finding screens end to end under Robolectric. Each test logs in with its
 * own phone number, then taps through tabs, toolbar menu items, list rows and scan results, and
 * checks which fragment ends up on top and what text it shows. A before-each step grants location
 * and camera permissions and plants a last known GPS fix, so distances and the nearest-first order
 * come out the same every run. Pages load asynchronously, so every step that starts loading is
 * followed by waitTill or pause, which advance the main looper's clock and the wall clock
 * together. The row, tab and shop helpers read names either from list adapters or from the
 * rendered row views.
 */
package com.solsaren.honeycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.solsaren.honeycar.entity.Coupon;
import com.solsaren.honeycar.entity.IBox;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.activity.ScanCodeActivity;
import com.solsaren.honeycar.view.business.CouponBusinessListFragment;
import com.solsaren.honeycar.view.business.carwash.BusinessInfoFragment;
import com.solsaren.honeycar.view.business.carwash.BusinessServiceInfoFragment;
import com.solsaren.honeycar.view.mainpage.business.BusinessAvailableListFragment;
import com.solsaren.honeycar.view.mainpage.business.BusinessListFragment;
import com.solsaren.honeycar.view.mainpage.business.BusinessOrderInfoFinishFragment;
import com.solsaren.honeycar.view.mainpage.business.BusinessOrderInfoInProgressFragment;
import com.solsaren.honeycar.view.mainpage.business.BusinessSearchFragment;
import com.solsaren.honeycar.view.mainpage.business.BusinessSearchResultFragment;
import com.solsaren.honeycar.view.user.discountvoucher.DiscountVoucherFragment;
import com.solsaren.honeycar.view.user.goodsbox.GoodsBoxFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusinessTest extends AppTestSupport {

    /** The device stands in Beijing's Chaoyang district (the new user's city is Beijing). */
    @Before
    public void placeDevice() {
        // Permissions are granted on the application before any test starts an activity, so the
        // app's location and camera permission checks find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // The fix is planted as the GPS provider's last known location, so distances such as the
        // 1.7km and 2.0km asserted below are measured from this point.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9215);
        here.setLongitude(116.4434);
        here.setAccuracy(20);
        // Stamping the fix with the current time makes it a fresh fix rather than one from the
        // epoch.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void businessTabShowsTheCityShopsOnTheMapAndInTheList() throws Exception {
        // The phone number differs in every test, so no test logs into an account another test has
        // already used.
        MainActivity main = loginToMain("13909000001");
        main.findViewById(R.id.rdo_main_menu_business).performClick();
        MapView map = (MapView) main.findViewById(R.id.business_list_map);
        // Markers arrive asynchronously, so the test polls until one shop's name appears; after
        // that the other checks can read the map directly. The shop that must be absent is one
        // outside the user's city.
        waitTill(() -> texts(map).contains("车蜜洗车国贸店"));
        assertTrue(texts(map).contains("中石化西直门加油站"));
        assertFalse(texts(map).contains("车蜜洗车徐家汇店"));
        assertEquals("周边", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());

        // a marker opens its info window (price of its first service), which opens the shop
        row(map, "蓝鲸汽车美容三里屯店").performClick();
        View info = main.findViewById(R.id.tv_shopName);
        // The info window shows the price of the shop's first service, which is why it reads 30,
        // matching the ￥30.00 standard wash on the shop page below.
        assertEquals("30", ((TextView) main.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_to_navigator).getVisibility());
        ((View) info.getParent()).performClick();
        pause(300);
        assertTrue(top(main) instanceof BusinessInfoFragment);
        String page = texts(top(main).getView());
        // The full page text is passed as the assertion message, so a failure shows what was
        // actually rendered.
        assertTrue(page, page.contains("蓝鲸汽车美容三里屯店\n地址：北京市朝阳区工体北路21号\n距离：1.7km"));
        assertTrue(page, page.contains("标准洗车  ￥30.00  需要排队"));
        main.onBackPressed();
        pause(300);

        // the map's menu item opens the list; a row opens its shop
        select(main, "周边服务");
        // Both conditions are needed: the list fragment can be on top before its shops have
        // loaded.
        waitTill(() -> top(main) instanceof BusinessListFragment && shops(top(main)).contains("快洁洗车中关村店"));
        // the city's two shop banners head it (a pager of four: each end has a copy of the other end)
        waitTill(() -> ((ViewPager) top(main).getView().findViewById(R.id.vp_business_list_top_banner)).getAdapter() != null
                && ((ViewPager) top(main).getView().findViewById(R.id.vp_business_list_top_banner)).getAdapter().getCount() == 4);
        // nearest first: the list's shops, then the rows shown
        assertEquals("[蓝鲸汽车美容三里屯店, 车蜜洗车国贸店, 中油加油站东三环站, 中石化西直门加油站, 快洁洗车中关村店]",
                shops(top(main)).toString());
        // The row's position comes from getPositionForView rather than from a fixed index, because
        // row order depends on distance from the planted fix.
        ListView list = (ListView) top(main).getView().findViewById(android.R.id.list);
        String rows = texts(list);
        assertTrue(rows, rows.contains("北京市朝阳区建国路88号") && rows.contains("不需排队") && rows.contains("更新于12分钟之前"));
        View row = row(list, "车蜜洗车国贸店");
        list.performItemClick(row, list.getPositionForView(row), 0);
        pause(300);
        assertTrue(top(main) instanceof BusinessServiceInfoFragment);
        page = texts(top(main).getView());
        assertTrue(page, page.contains("车蜜洗车国贸店\n地址：北京市朝阳区建国路88号\n距离：2.0km"));
        assertTrue(page, page.contains("标准洗车  ￥25.00  不需排队\n精致洗车  ￥45.00  不需排队"));
    }

    @Test
    public void searchFindsAShopByNameAndShowsNoneForNoMatch() throws Exception {
        MainActivity main = loginToMain("13909000002");
        main.findViewById(R.id.rdo_main_menu_business).performClick();
        waitTill(() -> texts(main.findViewById(R.id.business_list_map)).contains("车蜜洗车国贸店"));
        select(main, "周边服务");
        waitTill(() -> top(main) instanceof BusinessListFragment);
        main.findViewById(R.id.business_layout_serach).performClick();
        pause(300);
        assertTrue(top(main) instanceof BusinessSearchFragment);
        // the toolbar's search box is the page's only one
        assertFalse(top(main).getView().findViewById(R.id.searchView).isShown());

        search(main, "中关村");
        pause(300);
        assertTrue(top(main) instanceof BusinessSearchResultFragment);
        ListView found = (ListView) top(main).getView().findViewById(R.id.lv_shop_list);
        // Exactly one matching shop is expected, as a single newline-terminated name.
        assertEquals("快洁洗车中关村店\n", texts(found));
        found.performItemClick(found.getChildAt(0), 0, 0);
        pause(300);
        assertTrue(texts(top(main).getView()).contains("北京市海淀区中关村大街27号"));

        // Two back presses return from the shop page, through the result page, to the search page,
        // where the toolbar's box is shown again for the next query.
        main.onBackPressed();
        main.onBackPressed();
        pause(300);
        search(main, "加油宝");
        pause(300);
        assertTrue(top(main) instanceof BusinessSearchResultFragment);
        // A query that matches nothing must still open the result page, with an empty list.
        assertEquals(0, ((ListView) top(main).getView().findViewById(R.id.lv_shop_list)).getCount());
    }

    @Test
    public void voucherTabsShowEachStatusAndUseOpensTheShopsForIt() throws Exception {
        MainActivity main = loginToMain("13909000003");
        main.findViewById(R.id.rdo_main_menu_user).performClick();
        pause(300);
        main.findViewById(R.id.config_layout_discountvoucher).performClick();
        // The test waits on tab 2 (expired) because a check on tab 0 alone would pass before the
        // other tabs had loaded.
        waitTill(() -> top(main) instanceof DiscountVoucherFragment && tabText(main, 2).contains("加油直降20元"));
        assertEquals("商城通用券\n洗车直降5元\n加油满200减10元\n", tabText(main, 0));
        assertEquals("洗车满30减8元\n", tabText(main, 1));
        assertEquals("加油直降20元\n", tabText(main, 2));

        // "use" on a car-wash voucher lists the car-wash shops of the city
        ListView list = tabList(main, 0);
        // The use button is found inside the row, not on the row itself, so the click reaches the
        // coupon's own handler.
        row(list, "洗车直降5元").findViewById(R.id.tv_employ).performClick();
        waitTill(() -> top(main) instanceof CouponBusinessListFragment
                && texts(top(main).getView()).contains("车蜜洗车国贸店"));
        String shops = texts(top(main).getView());
        // No shop name containing the gas station word may appear, which checks that the list is
        // filtered to car-wash shops only.
        assertTrue(shops, shops.contains("快洁洗车中关村店") && !shops.contains("加油站"));
    }

    @Test
    public void serviceBoxItemOpensItsQrCodeAndCountdown() throws Exception {
        MainActivity main = loginToMain("13909000004");
        main.findViewById(R.id.rdo_main_menu_user).performClick();
        pause(300);
        main.findViewById(R.id.config_layout_servicevoucher).performClick();
        // Tabs here are 0 not used, 1 used, 2 expired, the same order as on the voucher page.
        waitTill(() -> top(main) instanceof GoodsBoxFragment && tabText(main, 0).contains("标准洗车服务券"));
        assertEquals("车蜜盒子体验\n标准洗车服务券\n加油立减服务券\n", tabText(main, 0));
        assertEquals("精致洗车服务券\n", tabText(main, 1));
        assertEquals("冬季洗车服务券\n", tabText(main, 2));

        ListView list = tabList(main, 0);
        View row = row(list, "标准洗车服务券");
        list.performItemClick(row, list.getPositionForView(row), 0);
        waitTill(() -> inProgress(main) != null && inProgress(main).getView() != null);
        View page = inProgress(main).getView();
        String serial = ((TextView) page.findViewById(R.id.order_identifyingCode_text)).getText().toString();
        // The identifying code must be exactly twelve digits; the message shows the actual value
        // on failure.
        assertTrue(serial, serial.matches("\\d{12}"));
        assertNotNull(((ImageView) page.findViewById(R.id.order_identifyingCode_img)).getDrawable());
        // The countdown text is filled in on a later looper turn, so it is polled until it starts
        // with six days.
        waitTill(() -> ((TextView) page.findViewById(R.id.order_deadline)).getText().toString().startsWith("6天"));
        assertTrue(texts(page).contains("五座轿车外观清洗一次"));

        // the shops of the city where it can be used
        page.findViewById(R.id.btn_business_to_available_list).performClick();
        waitTill(() -> top(main) instanceof BusinessAvailableListFragment && shops(top(main), R.id.lv_business).size() > 0);
        // Only car-wash shops appear, in nearest-first order; the two gas stations from the full
        // list are excluded.
        assertEquals("[蓝鲸汽车美容三里屯店, 车蜜洗车国贸店, 快洁洗车中关村店]", shops(top(main), R.id.lv_business).toString());
    }

    @Test
    public void usedItemShowsItsShopAndExpiredItemIsRefused() throws Exception {
        MainActivity main = loginToMain("13909000005");
        main.findViewById(R.id.rdo_main_menu_user).performClick();
        pause(300);
        main.findViewById(R.id.config_layout_servicevoucher).performClick();
        waitTill(() -> top(main) instanceof GoodsBoxFragment && tabText(main, 2).contains("冬季洗车服务券"));

        ListView used = tabList(main, 1);
        // The used item opens a finish-order child fragment inside the top fragment, so the shop
        // name is read from that child rather than from top(main).
        used.performItemClick(row(used, "精致洗车服务券"), 1, 0);
        waitTill(() -> child(top(main), BusinessOrderInfoFinishFragment.class) != null
                && child(top(main), BusinessOrderInfoFinishFragment.class).getView() != null);
        assertEquals("车蜜洗车国贸店", ((TextView) child(top(main), BusinessOrderInfoFinishFragment.class).getView()
                .findViewById(R.id.finish_shop_name)).getText().toString());
        main.onBackPressed();
        pause(300);

        ListView expired = tabList(main, 2);
        expired.performItemClick(row(expired, "冬季洗车服务券"), 1, 0);
        // An expired item only raises a toast; after the pause the box page must still be on top,
        // which proves no detail page was pushed.
        waitTill(() -> "该券已过期".equals(ShadowToast.getTextOfLatestToast()));
        pause(300);
        assertTrue(top(main) instanceof GoodsBoxFragment);
    }

    @Test
    public void scannedBusinessCodeSwitchesToTheBusinessTabWithThatKindOfShop() throws Exception {
        MainActivity main = loginToMain("13909000006");
        main.findViewById(R.id.toolbar_scancode_layout).performClick();
        // The started intent is captured from the shadow activity instead of launching a camera,
        // and a result is then fed back as if the scanner had read this JSON.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        // the code read: GOTYPE_BUSINESS_MAP for gas stations, with no page pushed
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(ScanCodeActivity.SCAN_RESULT, "{\"goType\":\"4\",\"param\":{\"context\":1}}"));
        MapView map = (MapView) main.findViewById(R.id.business_list_map);
        waitTill(() -> texts(map).contains("中石化西直门加油站"));
        assertTrue(((RadioButton) main.findViewById(R.id.rdo_main_menu_business)).isChecked());
        assertTrue(texts(map).contains("中油加油站东三环站"));
        // With this code the map holds both gas stations and no car-wash shop.
        assertFalse(texts(map).contains("车蜜洗车国贸店"));
    }

    @Test
    public void choosingAnAreaListsItsShopsAndAnAreaWithNoneSaysSo() throws Exception {
        MainActivity main = loginToMain("13909000007");
        main.findViewById(R.id.toolbar_city_layout).performClick();
        // Chooses province, city and district through the city picker; the pause lets the choice
        // reach the business tab.
        pickPlaces(main, "北京市", "北京市", "朝阳区");
        pause(500);
        main.findViewById(R.id.rdo_main_menu_business).performClick();
        waitTill(() -> texts(main.findViewById(R.id.business_list_map)).contains("车蜜洗车国贸店"));
        select(main, "周边服务");
        // Three shops are expected for the chosen district: 蓝鲸汽车美容三里屯店, 车蜜洗车国贸店 and 中油加油站东三环站 from
        // the full list above.
        waitTill(() -> top(main) instanceof BusinessListFragment && shops(top(main)).size() == 3);
        // the banner's two pages have a dot each
        waitTill(() -> ((ViewGroup) main.findViewById(R.id.rg_business_head_banner_navigation)).getChildCount() == 2);

        area(main, "海淀区");
        waitTill(() -> shops(top(main)).toString().equals("[快洁洗车中关村店]"));
        area(main, "东城区");
        // An area with no shops must both empty the list and show the empty-area message.
        waitTill(() -> shops(top(main)).isEmpty() && texts(top(main).getView()).contains("当前区域暂无可用商家"));
    }

    @Test
    public void aShopOpenedFromAFuelVoucherOrACodeShowsItsNameAndAddress() throws Exception {
        MainActivity main = loginToMain("13909000008");
        main.findViewById(R.id.rdo_main_menu_user).performClick();
        pause(300);
        main.findViewById(R.id.config_layout_discountvoucher).performClick();
        waitTill(() -> top(main) instanceof DiscountVoucherFragment && tabText(main, 0).contains("加油满200减10元"));
        // its row, as the list makes it when scrolled to it
        ListView vouchers = tabList(main, 0);
        // The target row may be off screen and have no child view, so the loop asks the adapter to
        // build a fresh row for each matching item and clicks its use button. The loop does not
        // stop early, so every matching item is clicked.
        for (int i = 0; i < vouchers.getCount(); i++) {
            Object item = vouchers.getItemAtPosition(i);
            if (item instanceof Coupon && "加油满200减10元".equals(((Coupon) item).getName())) {
                vouchers.getAdapter().getView(i, null, vouchers).findViewById(R.id.tv_employ).performClick();
            }
        }
        waitTill(() -> top(main) instanceof CouponBusinessListFragment && texts(top(main).getView()).contains("中石化西直门加油站"));
        ListView list = (ListView) top(main).getView().findViewById(R.id.lv_shop_list);
        View row = row(list, "中石化西直门加油站");
        list.performItemClick(row, list.getPositionForView(row), 0);
        pause(300);
        assertTrue(texts(top(main).getView()), texts(top(main).getView()).contains("中石化西直门加油站\n地址：北京市西城区西直门外大街6号"));

        // a scanned service code: the shop that offers the service
        main.findViewById(R.id.rdo_main_menu_main).performClick();
        main.findViewById(R.id.toolbar_scancode_layout).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(ScanCodeActivity.SCAN_RESULT, "{\"goType\":\"14\",\"param\":{\"id\":\"3002\"}}"));
        waitTill(() -> top(main) instanceof BusinessServiceInfoFragment
                && texts(top(main).getView()).contains("车蜜洗车国贸店\n地址：北京市朝阳区建国路88号"));
    }

    /**
     * Returns the first child fragment of the given type, or null, which lets waitTill keep
     * polling until the child has been added.
     */
    private static Fragment child(Fragment parent, Class<?> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    private static BusinessOrderInfoInProgressFragment inProgress(MainActivity main) {
        return (BusinessOrderInfoInProgressFragment) child(top(main), BusinessOrderInfoInProgressFragment.class);
    }

    /** The list of a voucher page's status tab (0 not used, 1 used, 2 expired). */
    private static ListView tabList(MainActivity main, int tab) {
        // Relies on the child fragment manager listing the status pages in tab order; the page's
        // view must already exist, or getView() is null.
        Fragment page = top(main).getChildFragmentManager().getFragments().get(tab);
        return (ListView) page.getView().findViewById(android.R.id.list);
    }

    /** The names of the items a status tab holds, one a line. */
    private static String tabText(MainActivity main, int tab) {
        ListView list = tabList(main, tab);
        StringBuilder out = new StringBuilder();
        // Only Coupon and IBox items are named; any other adapter item is skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Coupon) out.append(((Coupon) item).getName()).append('\n');
            if (item instanceof IBox) out.append(((IBox) item).getName()).append('\n');
        }
        return out.toString();
    }

    /** A row's texts, whether shown or not (a tab's rows are laid out while its page is off screen). */
    private static String rowText(View view) {
        // Walks the view tree depth first and writes each non-empty TextView's text as a line;
        // visibility is not checked, so text in off-screen pages is included.
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(rowText(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static View row(ViewGroup list, String text) {
        // Only rows that currently exist as children are searched. If none matches, the
        // AssertionError lists every row's text to show what was there.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rowText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + rowText(list));
    }

    /** Taps the item with the title in the toolbar's menu (its icon's description names it). */
    private static void select(MainActivity main, String title) throws Exception {
        ArrayList<View> views = new ArrayList<>();
        // Menu items are matched by content description, and exactly one match is required so that
        // an ambiguous title fails instead of tapping the wrong item.
        main.findViewById(R.id.toolbar).findViewsWithText(views, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals("menu item " + title, 1, views.size());
        views.get(0).performClick();
        pause(300);
    }

    /** Taps the area with that name in the shop list's area popup. */
    private static void area(MainActivity main, String name) throws Exception {
        top(main).getView().findViewById(R.id.business_layout_set_city).performClick();
        pause(300);
        // The area list is read from the most recent popup window the application opened, so this
        // must run right after the tap that opens it.
        row((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), name).performClick();
    }

    /** Types the text into the search page's search box (expanded in the toolbar) and submits it. */
    private static void search(MainActivity main, String text) throws Exception {
        SearchView box = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        assertTrue(box.isShown());
        // Passing true submits the query as well as setting it, which is what opens the result
        // page.
        box.setQuery(text, true);
    }

    /**
     * Runs the main looper until the condition holds, the device's clock going on meanwhile (the
     * voucher lists start loading 500 ms after they open, through pull-to-refresh's animation).
     */
    private static void waitTill(Callable<Boolean> condition) throws Exception {
        // The limit is fifteen seconds of real time. Each turn advances the looper's clock by 20
        // ms and sleeps 20 ms of real time, so timed work such as the 500 ms load delay runs with
        // both clocks moving together.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, the clock going on. */
    private static void pause(long millis) throws Exception {
        // The end is measured on the wall clock, so pause(300) runs about fifteen 20 ms looper
        // steps.
        final long end = System.currentTimeMillis() + millis;
        waitTill(() -> System.currentTimeMillis() >= end);
    }

    /** The names of the shops a shop list holds, in its order. */
    private static List<String> shops(Fragment page) {
        return shops(page, android.R.id.list);
    }

    private static List<String> shops(Fragment page, int listId) {
        View view = page.getView().findViewById(listId);
        // Some pages hold a pull-to-refresh wrapper instead of a ListView, so the inner
        // refreshable list is unwrapped before its adapter is read.
        ListView list = view instanceof ListView ? (ListView) view
                : ((com.handmark.pulltorefresh.library.PullToRefreshListView) view).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only Shop items are named, so banners or other non-shop items in the adapter never
            // appear in the returned order.
            if (list.getAdapter().getItem(i) instanceof Shop) names.add(((Shop) list.getAdapter().getItem(i)).getShopName());
        }
        return names;
    }
}
