/*
 * Robolectric tests of the box tab and violation queries. ShadowObdBoxDevice is installed so the
 * OBD box is an ObdBox that the test pairs and fills with trips and live readings. Each test logs
 * in its own mobile through AppTestSupport and then drives the pages by clicks. bindBox walks the
 * first-connection steps, deliverService hands queued service starts to a single OBDService built
 * by Robolectric, and tripsUploaded waits until the box has handed over its trips. The lookup
 * helpers reach fragments through the main activity's fragment managers, and stopBox destroys the
 * service and unpairs all boxes after each test.
 */
package com.solsaren.honeycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.entity.CarBrand;
import com.solsaren.honeycar.service.OBDService;
import com.solsaren.honeycar.view.activity.AddressSelectActivity;
import com.solsaren.honeycar.view.activity.DetectionActivity;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.box.BoxBoxFragment;
import com.solsaren.honeycar.view.box.BoxMainFragment;
import com.solsaren.honeycar.view.box.DetectionResultFragment;
import com.solsaren.honeycar.view.box.FCConntentFragment;
import com.solsaren.honeycar.view.box.FCSetBluetoothFragment;
import com.solsaren.honeycar.view.box.FCSetCarFragment;
import com.solsaren.honeycar.view.box.FCSetMildageFragment;
import com.solsaren.honeycar.view.box.FCSetSnFragment;
import com.solsaren.honeycar.view.box.FirstConntentMainFragment;
import com.solsaren.honeycar.view.peccancy.PeccancyFragment;
import com.solsaren.obdbox.ObdBox;
import com.solsaren.obdbox.ShadowObdBoxDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The box tab, its first connection to the OBD box stand-in, detection, reports; traffic violations. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowObdBoxDevice.class)
public class BoxTest extends AppTestSupport {
    /**
     * Every test pairs its box under this one address.
     */
    private static final String BOX_ADDRESS = "00:1B:10:7A:3C:51";
    /**
     * Built on the first OBDService start in deliverService, reused for every later start, and
     * destroyed in stopBox.
     */
    private ServiceController<OBDService> obdService;

    @After
    public void stopBox() {
        // ObdBox pairings are static state, so they are cleared here or the next test would start
        // with this test's box.
        if (obdService != null) obdService.destroy();
        obdService = null;
        ObdBox.unpairAll();
    }

    @Test
    public void boxTabShowsTheIntroToANewUser() throws Exception {
        MainActivity main = loginToMain("13910000001");
        main.findViewById(R.id.rdo_main_menu_box).performClick();
        // The intro text appears once the tab has loaded. Page 3 is the intro's last page, which
        // offers the set-up button while no total mileage is shown.
        waitFor(() -> texts(boxTab(main)).contains("插在爱车的OBD接口上"));
        ((ViewPager) boxTab(main).findViewById(R.id.vp_loadingImg)).setCurrentItem(3);
        idle(300);
        assertTrue(texts(boxTab(main)).contains("设置盒子"));
        assertFalse(texts(boxTab(main)).contains("总里程"));
    }

    @Test
    public void firstConnectionBindsTheBoxAndTheTabShowsTheCarState() throws Exception {
        MainActivity main = loginToMain("13910000002");
        // The box is paired before binding, so it can be item 0 in the device list that the
        // connect step opens.
        ObdBox box = ObdBox.pair(BOX_ADDRESS, "CHEMI-OBD");
        // One finished trip ending before the box clock. The tab later shows 8.00, which equals
        // 3.2 × 100 / 40 from these trip values, and 12345.0, the mileage typed in bindBox.
        box.finishTrip(box.clock - 3600, 1800, 40f, 3.2f, 96, 120, 1, 0, "");
        // The serial is lower case here and upper case in the other tests; both bind.
        bindBox(main, "hc2a7k01");
        tripsUploaded(box);
        // back on the tab later, the page shows what the server computed from the trip the box gave
        main.findViewById(R.id.rdo_main_menu_main).performClick();
        main.findViewById(R.id.rdo_main_menu_box).performClick();
        // Switching to another tab and back reloads the box tab; waitFor then holds until the
        // server's numbers have arrived.
        waitFor(() -> "8.00".equals(text(boxTab(main), R.id.box_mpg)));
        assertEquals("12345.0", text(boxTab(main), R.id.box_mileage));
        assertEquals("车况正常", text(boxTab(main), R.id.box_last_check_result));
        assertFalse("未检测车辆".equals(text(boxTab(main), R.id.box_last_check_time)));
    }

    @Test
    public void detectionShowsLiveValuesAndAFinishedTripReachesTheWeeklyReport() throws Exception {
        MainActivity main = loginToMain("13910000003");
        ObdBox box = ObdBox.pair(BOX_ADDRESS, "CHEMI-OBD");
        bindBox(main, "HC2A7K02");
        // Live readings set on the box are what the detection page must show later: 2150 and 63.
        box.rpm = 2150;
        box.vss = 63f;
        box.finishTrip(box.clock - 7200, 2400, 42.5f, 3.4f, 110, 300, 2, 1, "");
        // the box page connects to the box, then opens the detection page
        boxTab(main).findViewById(R.id.box_box_select).performClick();
        // Item 0 of the device dialog is the box paired above; deliverService then runs the OBD
        // service start the tap asked for.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        deliverService();
        waitFor(() -> "已连接".equals(text(boxTab(main), R.id.box_box_select)));
        boxTab(main).findViewById(R.id.box_last_check_result).performClick();
        // Robolectric only records the started activity, so the test checks its class and opens it
        // by hand.
        Intent detection = shadowOf(main).getNextStartedActivity();
        assertEquals(DetectionActivity.class.getName(), detection.getComponent().getClassName());
        DetectionActivity page = open(DetectionActivity.class, detection);
        // The detection page asks for the service too; the same OBDService instance handles this
        // start.
        deliverService();
        waitFor(() -> "2150".equals(text(page.getWindow().getDecorView(), R.id.rpm_text)));
        assertEquals("63", text(page.getWindow().getDecorView(), R.id.vss_text));
        // the check read the trip the box finished; it was uploaded and is in this week's report
        waitFor(() -> page.findViewById(R.id.trip_layout).getVisibility() == View.VISIBLE);
        tripsUploaded(box);
        page.finish();
        boxTab(main).findViewById(R.id.layout_to_weekly).performClick();
        // 42.5 is the value given to finishTrip above, so its appearance means the weekly page
        // includes this trip.
        waitFor(() -> texts(main.findViewById(R.id.fm_null)).contains("42.5"));
    }

    @Test
    public void theFaultCodesOfATripComeBackAsTheirTexts() throws Exception {
        MainActivity main = loginToMain("13910000004");
        ObdBox box = ObdBox.pair(BOX_ADDRESS, "CHEMI-OBD");
        // The trip carries the codes P0300 and P0171; their texts are expected in grid sections 5
        // and 6 of the result page.
        box.finishTrip(box.clock - 5400, 1500, 18.2f, 1.9f, 80, 200, 0, 0, "P0300,P0171");
        bindBox(main, "HC2A7K03");
        tripsUploaded(box);
        boxTab(main).findViewById(R.id.layout_to_consumption).performClick();
        waitFor(() -> texts(main.findViewById(R.id.fm_null)).contains("车况异常"));
        ExpandableListView history = findExpandable(top(main).getView());
        // Taps child 0 of group 0 in the history list; getFlatListPosition turns the packed
        // position into the list index performItemClick needs.
        history.performItemClick(null, history.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        waitFor(() -> top(main) instanceof DetectionResultFragment);
        AdapterView<?> sections = (AdapterView<?>) top(main).getView().findViewById(R.id.detection_result_gridview);
        // Section 5's head becomes enabled once codes are loaded, so tapping only after that shows
        // their texts.
        waitFor(() -> sectionHasCodes(sections, 5));
        // Position and id are both the section index here.
        sections.performItemClick(sections.getChildAt(5), 5, 5);
        idle(200);
        assertTrue(texts(top(main).getView()).contains("检测到随机/多缸失火"));
        sections.performItemClick(sections.getChildAt(6), 6, 6);
        idle(200);
        assertTrue(texts(top(main).getView()).contains("系统过稀（第1排）"));
    }

    @Test
    public void violationsAreListedForACarAndAShortEngineNumberIsRefused() throws Exception {
        MainActivity main = loginToMain("13910000005");
        // The entry text can be anywhere in the main window; tap climbs from it to a clickable
        // ancestor.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("违章查询"));
        tap(main.getWindow().getDecorView(), "违章查询");
        waitFor(() -> top(main) instanceof PeccancyFragment && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog car = ShadowAlertDialog.getLatestAlertDialog();
        // Province and city are both 北京市; after the pick, the engine-number hint asks for six
        // digits.
        pickCity(main, car, "北京市", "北京市");
        waitFor(() -> "请输入发动机号6位".equals(String.valueOf(((EditText) car.findViewById(R.id.peccancy_engineNo)).getHint())));
        ((EditText) car.findViewById(R.id.peccancy_carNo)).setText("京n7h219");
        ((EditText) car.findViewById(R.id.peccancy_engineNo)).setText("83126");
        car.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(top(main).getView()).contains("请输入发动机号6位"));
        // peccancy_replace opens the car dialog again; the test waits until its engine-number row
        // is visible before typing.
        top(main).getView().findViewById(R.id.peccancy_replace).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> again.findViewById(R.id.peccancy_layout_engineNo).getVisibility() == View.VISIBLE);
        ((EditText) again.findViewById(R.id.peccancy_engineNo)).setText("483126");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(top(main).getView()).contains("东三环北路国贸桥南向北"));
        View list = top(main).getView();
        // The count shows 3 violations, while the fine total covers only the two unhandled ones.
        assertEquals("3", text(list, R.id.peccancy_count));
        // the two unhandled fines, 200 yuan each
        assertEquals("400.0", text(list, R.id.peccancy_faKuanJinHe));
        assertTrue(texts(list).contains("长安街西单路口"));
        assertFalse(texts(list).contains("深南大道"));
        // the violation without points is handed on for the agency
        list.findViewById(R.id.peccancy_daiban).performClick();
        // After the hand-on tap, the page on top lists one entry.
        waitFor(() -> texts(top(main).getView()).contains("共1条"));
    }

    @Test
    public void aWrongSerialAndACityNotServedAreRefused() throws Exception {
        MainActivity main = loginToMain("13910000006");
        // Opening the steps and picking the car leaves the pager on step 1, the serial page.
        openFirstConnection(main);
        pickCar(main);
        View sn = page(main, FCSetSnFragment.class).getView();
        // the code's own check: 8 characters
        ((EditText) sn.findViewById(R.id.fc_binding_sn_edt)).setText("HC2A7K0");
        sn.findViewById(R.id.first_conntent_to_next).performClick();
        // The length check runs before any request, so the toast is already there without waiting.
        assertTrue(ShadowToast.showedToast("请输入8位序列号"));
        // the server's: a serial it never sold
        ((EditText) sn.findViewById(R.id.fc_binding_sn_edt)).setText("HC9Z9Z99");
        sn.findViewById(R.id.first_conntent_to_next).performClick();
        // A well-formed serial goes to the server, whose refusal comes back as a toast; waitFor
        // covers the round trip.
        waitFor(() -> "序列号不存在，请核对盒子背面的序列号".equals(ShadowToast.getTextOfLatestToast()));
        // Still step 1: a refused serial does not advance the pager.
        assertEquals(1, ((ViewPager) firstConnection(main).getView().findViewById(R.id.vp_loadingImg)).getCurrentItem());
        // violations: the server doesn't serve Hangzhou, so the page asks for no car and stays open
        main.findViewById(R.id.rdo_main_menu_main).performClick();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("违章查询"));
        tap(main.getWindow().getDecorView(), "违章查询");
        waitFor(() -> top(main) instanceof PeccancyFragment && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog car = ShadowAlertDialog.getLatestAlertDialog();
        pickCity(main, car, "浙江省", "杭州市");
        // The city-not-served row appears while the car fields stay gone.
        waitFor(() -> car.findViewById(R.id.peccancy_city_enable).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, car.findViewById(R.id.peccancy_layout_car).getVisibility());
        car.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertTrue(car.isShowing());
    }

    @Test
    public void theTrimDialogListsTheTrimsOfTheSeriesPickedLast() throws Exception {
        MainActivity main = loginToMain("13910000007");
        openFirstConnection(main);
        View car = page(main, FCSetCarFragment.class).getView();
        car.findViewById(R.id.config_car_layout_brandName).performClick();
        // Each pick waits for the picker on top to list the name, then taps it and idles 300 ms.
        pickChild(main, "大众");
        car.findViewById(R.id.config_car_layout_seriesName).performClick();
        pickChild(main, "速腾");
        // The first series' trim dialog is closed with the negative button, so no trim is chosen.
        trims(car).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        car.findViewById(R.id.config_car_layout_seriesName).performClick();
        pickChild(main, "朗逸");
        AlertDialog trims = trims(car);
        // texts ends each visible text with a newline, so these exact strings mean each wheel
        // lists one entry, both from the series picked last.
        assertEquals("2015款\n", texts(trims.findViewById(R.id.config_trim_wheel_year)));
        assertEquals("1.6L 自动舒适版\n", texts(trims.findViewById(R.id.config_trim_wheel_name)));
    }

    @Test
    public void aBrandChangedAfterTheTrimAsksForTheTrimAgain() throws Exception {
        MainActivity main = loginToMain("13910000008");
        openFirstConnection(main);
        View car = page(main, FCSetCarFragment.class).getView();
        car.findViewById(R.id.config_car_layout_brandName).performClick();
        pickChild(main, "大众");
        car.findViewById(R.id.config_car_layout_seriesName).performClick();
        pickChild(main, "速腾");
        // The neutral button accepts the trim shown first, as in pickCar.
        trims(car).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        car.findViewById(R.id.config_car_layout_brandName).performClick();
        // After the brand changes, the trim row refuses with a toast, and next refuses because no
        // trim is set.
        pickChild(main, "丰田");
        car.findViewById(R.id.config_car_layout_trimName).performClick();
        assertTrue(ShadowToast.showedToast("请先选择车型"));
        car.findViewById(R.id.first_conntent_to_next).performClick();
        assertTrue(ShadowToast.showedToast("请选择车款"));
        idle(500);
        // The idle lets any pending page change run; the pager must still be on step 0, the car
        // page.
        assertEquals(0, currentStep(main));
    }

    @Test
    public void finishedTripsAreScoredCalmAboveHarsh() throws Exception {
        MainActivity main = loginToMain("13910000010");
        ObdBox box = ObdBox.pair(BOX_ADDRESS, "CHEMI-OBD");
        // Two trips, one hour apart; the later one has 6 and 5 where the earlier has 0 and 0 in
        // the same argument positions.
        box.finishTrip(box.clock - 7200, 1800, 40f, 3.2f, 96, 120, 0, 0, "");
        box.finishTrip(box.clock - 3600, 900, 4f, 0.9f, 110, 300, 6, 5, "");
        bindBox(main, "HC2A7K04");
        tripsUploaded(box);
        boxTab(main).findViewById(R.id.layout_to_consumption).performClick();
        waitFor(() -> texts(main.findViewById(R.id.fm_null)).contains("车况正常"));
        List<String> scores = new ArrayList<>();
        // views collects the score labels in tree order, so the list follows the order on screen.
        for (View v : views(top(main).getView(), R.id.main_consumption_item_trip_score)) scores.add(((TextView) v).getText().toString());
        // newest first: the harsh trip, then the calm one
        assertEquals("[56, 100]", scores.toString());
    }

    // ---- the user's steps ----

    /** Box tab → intro's last page → "设置盒子": the first-connection pages. */
    private void openFirstConnection(MainActivity main) throws Exception {
        main.findViewById(R.id.rdo_main_menu_box).performClick();
        idle(300);
        ((ViewPager) boxTab(main).findViewById(R.id.vp_loadingImg)).setCurrentItem(3);
        idle(300);
        boxTab(main).findViewById(R.id.boxinfo_to_set).performClick();
        // Waits for both the first-connection fragment and its car page to be added, since the
        // page lives in the fragment's child manager.
        waitFor(() -> firstConnection(main) != null && page(main, FCSetCarFragment.class) != null);
    }

    /** Car step: brand 大众, series 速腾, the first trim of its first year; next. */
    private void pickCar(MainActivity main) throws Exception {
        View car = page(main, FCSetCarFragment.class).getView();
        car.findViewById(R.id.config_car_layout_brandName).performClick();
        pickChild(main, "大众");
        car.findViewById(R.id.config_car_layout_seriesName).performClick();
        pickChild(main, "速腾");
        car.findViewById(R.id.config_car_layout_trimName).performClick();
        // The trim dialog is ready once its year wheel has been inflated.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.config_trim_wheel_year) != null);
        // Neutral accepts the trim the wheels show first; the label must then read the expected
        // trim.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertEquals("1.4TSI 自动豪华型", text(car, R.id.config_car_trimName));
        car.findViewById(R.id.first_conntent_to_next).performClick();
        // currentStep is the pager item, as bindBox walks it: 0 car, 1 serial, 2 mileage, 3
        // Bluetooth, 4 connect.
        waitFor(() -> currentStep(main) == 1);
    }

    /** All the first-connection steps with the paired box; ends on the box page. */
    private void bindBox(MainActivity main, String sn) throws Exception {
        openFirstConnection(main);
        pickCar(main);
        View snPage = page(main, FCSetSnFragment.class).getView();
        ((EditText) snPage.findViewById(R.id.fc_binding_sn_edt)).setText(sn);
        snPage.findViewById(R.id.first_conntent_to_next).performClick();
        waitFor(() -> currentStep(main) == 2);
        View mileage = page(main, FCSetMildageFragment.class).getView();
        ((EditText) mileage.findViewById(R.id.fc_set_mildage_edt)).setText("12345");
        mileage.findViewById(R.id.first_conntent_to_next).performClick();
        waitFor(() -> currentStep(main) == 3);
        page(main, FCSetBluetoothFragment.class).getView().findViewById(R.id.first_conntent_to_next).performClick();
        waitFor(() -> currentStep(main) == 4);
        View connect = page(main, FCConntentFragment.class).getView();
        connect.findViewById(R.id.fc_conntent_select_bluetooth).performClick();
        // Item 0 of the device list is the box the caller paired before bindBox.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        connect.findViewById(R.id.fc_conntent_begin).performClick();
        // The start the begin tap asked for is delivered to OBDService before waiting for the
        // pairing text.
        deliverService();
        waitFor(() -> "配对完成".equals(text(connect, R.id.fc_conntent_begin)));
        // A second tap on the same button leaves the steps; the wait ends once the box page and
        // its mpg view exist.
        connect.findViewById(R.id.fc_conntent_begin).performClick();
        waitFor(() -> child(main, BoxBoxFragment.class) != null && boxTab(main).findViewById(R.id.box_mpg) != null);
    }

    /** Waits until the app has read the box's finished trips and sent them on (a second later). */
    private static void tripsUploaded(ObdBox box) throws Exception {
        // tripsKept reaches 0 once the app has read every finished trip from the box.
        waitFor(() -> box.tripsKept() == 0);
        idle(1000);
    }

    /** City row of AddressSelectActivity (province, then city), returned to the page as the system does. */
    private void pickCity(MainActivity main, AlertDialog car, String... places) throws Exception {
        car.findViewById(R.id.peccancy_layout_city).performClick();
        // The city row starts AddressSelectActivity. It is opened by hand, and its result is fed
        // back with receiveResult, as the system would deliver it.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(AddressSelectActivity.class.getName(), pick.getComponent().getClassName());
        AddressSelectActivity select = open(AddressSelectActivity.class, pick);
        for (String place : places) {
            idle(300);
            ListView list = (ListView) select.getSupportFragmentManager().findFragmentById(R.id.fm_null).getView()
                    .findViewById(R.id.address_select_city_list);
            // Rows are Cursor items from the city table, matched by COL_NAME across all adapter
            // positions, so rows off screen are found too, unlike in pickPlaces.
            for (int i = 0; i < list.getCount(); i++) {
                Cursor row = (Cursor) list.getItemAtPosition(i);
                if (place.equals(row.getString(row.getColumnIndex(CityDBHelper.COL_NAME)))) {
                    // setSelection brings the row into view before it is clicked.
                    list.setSelection(i);
                    list.performItemClick(null, i, 0);
                    break;
                }
            }
        }
        // Picking the last place must finish the picker; its result code and intent are then
        // handed to the main activity.
        assertTrue(select.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** Hands the OBD service the starts asked for so far, as the system does (one instance, like Android). */
    private void deliverService() throws Exception {
        // Drains every recorded service start, skipping those for other services.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (!OBDService.class.getName().equals(intent.getComponent().getClassName())) continue;
            // Created once, on the first OBDService start; later starts reuse it, so its state
            // carries across pages as it would with one running service.
            if (obdService == null) obdService = Robolectric.buildService(OBDService.class, intent).create();
            // startCommand with flags 0 and startId 1 runs onStartCommand with this intent.
            obdService.withIntent(intent).startCommand(0, 1);
        }
        idle(100);
    }

    /** Opens the trim dialog of the car step and waits till it shows. */
    private static AlertDialog trims(View car) throws Exception {
        car.findViewById(R.id.config_car_layout_trimName).performClick();
        // The latest dialog must be showing and have its year wheel, so a dismissed earlier trim
        // dialog is never returned.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.config_trim_wheel_year) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // ---- finding things on the screen ----

    private static View boxTab(MainActivity main) {
        return main.fragmentManager.findFragmentByTag("tab2").getView();
    }

    private static FirstConntentMainFragment firstConnection(MainActivity main) {
        return child(main, FirstConntentMainFragment.class);
    }

    private static int currentStep(MainActivity main) {
        return ((ViewPager) firstConnection(main).getView().findViewById(R.id.vp_loadingImg)).getCurrentItem();
    }

    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Pages are children of the first-connection fragment, not of the main activity's manager.
        return find(firstConnection(main).getChildFragmentManager(), type);
    }

    private static <T extends Fragment> T child(MainActivity main, Class<T> type) {
        // tab2 is the box tab's tag; the cast fails if another fragment type holds that tag.
        BoxMainFragment tab = (BoxMainFragment) main.fragmentManager.findFragmentByTag("tab2");
        return find(tab.getChildFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // The first added instance of the class that is not being removed wins; null when
            // there is none.
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) return type.cast(f);
        }
        return null;
    }

    /** Taps the child row (brand or series) with that name in the picker on top. */
    private static void pickChild(MainActivity main, String name) throws Exception {
        final ExpandableListView[] list = new ExpandableListView[1];
        // The arrays let the lambda hand out both the list and the packed position it found; -1
        // means not found yet.
        final long[] packed = {-1};
        waitFor(() -> {
            Fragment top = top(main);
            // Searches whichever picker is currently on top; until its view exists, the wait keeps
            // going.
            list[0] = top == null || top.getView() == null ? null
                    : (ExpandableListView) top.getView().findViewById(R.id.config_guide_carinfo_typeupdate_list);
            if (list[0] == null) return false;
            ExpandableListAdapter adapter = list[0].getExpandableListAdapter();
            for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    Object child = adapter.getChild(g, c);
                    // A child may be a CarBrand, compared by getmName, or another value compared
                    // with equals directly.
                    if (name.equals(child instanceof CarBrand ? ((CarBrand) child).getmName() : child)) {
                        packed[0] = ExpandableListView.getPackedPositionForChild(g, c);
                        return true;
                    }
                }
            }
            return false;
        });
        // getFlatListPosition turns the packed group and child into the list index that
        // performItemClick takes.
        list[0].performItemClick(null, list[0].getFlatListPosition(packed[0]), 0);
        idle(300);
    }

    /** The views with that id under view, in tree order. */
    private static List<View> views(View view, int id) {
        List<View> out = new ArrayList<>();
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(views(((ViewGroup) view).getChildAt(i), id));
        }
        return out;
    }

    private static ExpandableListView findExpandable(View view) {
        if (view instanceof ExpandableListView) return (ExpandableListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ExpandableListView found = findExpandable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean sectionHasCodes(AdapterView<?> sections, int index) {
        View item = sections.getChildAt(index);
        // A section's head text is enabled once it has codes; a child not yet laid out counts as
        // not ready.
        return item != null && item.findViewById(R.id.detection_result_head_item_text).isEnabled();
    }

    /** Taps the clickable view that shows that text. */
    private static void tap(View root, String text) {
        List<View> hits = new ArrayList<>();
        // findViewsWithText matches text that contains the given string, ignoring case, so the
        // first hit may show a longer text.
        root.findViewsWithText((ArrayList<View>) hits, text, View.FIND_VIEWS_WITH_TEXT);
        // Climbs from the first hit through its parents to the nearest view with a click listener;
        // hits.get(0) throws if no view shows the text.
        for (View v = hits.get(0); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + text);
    }

}
