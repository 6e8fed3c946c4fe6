/*
 * Exercises the me tab's profile, car and licence pages through MainActivity under Robolectric.
 * Edits are made by tapping rows, typing into the one-field editor and invoking toolbar items.
 * Results are checked on the page and again after going back to the me tab.
 * UserFragment.need_update_user is the shared static flag the tests watch: they wait for it to
 * turn true after an edit and to fall back to false once the me tab has reloaded the user. Photo
 * flows grant the camera by hand and feed gallery and crop results into the activity, and server
 * rewards are read from the fuel pop-up.
 */
package com.solsaren.honeycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsaren.honeycar.entity.Car;
import com.solsaren.honeycar.view.activity.AlbumTailorActivity;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.user.UserFragment;
import com.solsaren.honeycar.view.user.guide.ShowImageFragment;
import com.solsaren.honeycar.view.user.guide.UserInfoFragment;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile, car and licences, from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    @Test
    public void nameChangedOnTheProfileIsShownByTheMeTab() throws Exception {
        MainActivity main = openMe("13916000001");
        main.findViewById(R.id.config_layout_user).performClick();
        // edit idles first, then opens the editor from the name row, types the value and saves.
        edit(main, R.id.config_layout_user_name, "周末车神");
        // Waits until the edit has set the flag before leaving the profile page.
        waitFor(() -> UserFragment.need_update_user);
        main.onBackPressed();
        waitFor(() -> "周末车神".equals(text(main, R.id.tv_screenName)));
    }

    @Test
    public void firstFilledProfileEarnsFuel() throws Exception {
        MainActivity main = openMe("13916000002");
        main.findViewById(R.id.config_layout_user).performClick();
        idle(300);
        click(main, R.id.config_layout_user_gender);
        // Picks the first gender choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(main, R.id.config_layout_user_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May and the label reads 1990-05-20.
        date.getDatePicker().updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals("1990-05-20", text(main, R.id.config_guide_user_birthday));
        // The signature completes the profile, which brings the reward pop-up with +5.0 and its
        // description.
        edit(main, R.id.config_layout_user_signature, "周末自驾");
        PopupWindow pop = fuelPopUp();
        assertEquals("+5.0", ((TextView) pop.getContentView().findViewById(R.id.oil_add_fuel)).getText().toString());
        assertEquals("完善个人资料奖励", ((TextView) pop.getContentView().findViewById(R.id.oil_add_desc)).getText().toString());
    }

    @Test
    public void avatarPickedAndCroppedIsShownByTheMeTab() throws Exception {
        MainActivity main = openMe("13916000006");
        main.findViewById(R.id.config_layout_user).performClick();
        idle(300);
        click(main, R.id.config_layout_user_img);
        // The avatar row asks for the camera with request code 101; the licence row uses 103.
        allowCamera(main, 101);
        ShadowActivity.IntentForResult crop = pickAndCrop(main);
        // The crop activity is told through its code extra which image the crop is for.
        assertEquals(UserInfoFragment.IMAGE_OPEN_EMBLEM, crop.intent.getIntExtra("code", 0));
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        main.onBackPressed();
        // the "me" tab loads the avatar from the address the server gave
        ImageView avatar = (ImageView) main.findViewById(R.id.config_user_img);
        // The avatar becomes a RoundedDrawable only once the image loader has fetched and
        // displayed it.
        waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void brandSeriesAndTrimEndInTheServersCar() throws Exception {
        MainActivity main = openMe("13916000003");
        main.findViewById(R.id.config_tv_car).performClick();
        idle(300);
        // pickSeries waits for the series list, which loads from the server after the brand is
        // chosen.
        pickSeries(main, "大众", "帕萨特");
        click(main, R.id.config_car_layout_trimName);
        // The trim dialog's wheel is filled only after its data arrives, so the dialog is polled
        // for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.config_trim_wheel_year) != null);
        AlertDialog trims = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) trims.findViewById(R.id.config_trim_wheel_year)).setCurrentItem(1);
        // Wheel index 1 selects the second entry, and the neutral button confirms it.
        trims.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(300);
        assertEquals("3.0L V6 旗舰版", text(main, R.id.config_car_trimName));
        // the server's reply: the trim's displacement, and fuel for the first car
        waitFor(() -> Car.mDisplacement == 3.0f);
        assertEquals("首次完善爱车信息奖励", ((TextView) fuelPopUp().getContentView().findViewById(R.id.oil_add_desc)).getText().toString());
        // back on the "me" tab the app takes the car the server holds; the car page shows it
        main.onBackPressed();
        // The flag falling back to false shows that the me tab has reloaded the user, so the car
        // page now gets the server's car.
        waitFor(() -> !UserFragment.need_update_user);
        main.findViewById(R.id.config_tv_car).performClick();
        idle(300);
        assertEquals("大众", text(main, R.id.config_car_brandName));
        assertEquals("帕萨特", text(main, R.id.config_car_seriesName));
        assertEquals("3.0L V6 旗舰版", text(main, R.id.config_car_trimName));
    }

    @Test
    public void licencePhotoIsSentAndThePageShowsTheReviewState() throws Exception {
        MainActivity main = openMe("13916000004");
        main.findViewById(R.id.config_tv_attestation).performClick();
        idle(300);
        click(main, R.id.config_guide_layout_car_license);
        // The licence row asks for the camera with request code 103.
        allowCamera(main, 103);
        pickAndCrop(main);
        // The view is checked as well as the fragment, because it is created after the fragment is
        // on top.
        waitFor(() -> top(main) instanceof ShowImageFragment && top(main).getView() != null);
        idle(300);
        assertEquals("照片已提交，工作人员将在1-3个工作日内完成审核", text(main, R.id.tv_state_depict));
        assertTrue(ShadowToast.showedToast("图片上传成功"));
        main.onBackPressed();
        idle(300);
        assertEquals("认证中", text(main, R.id.config_guide_car_license));
        // the "me" tab reloads the user, so the page opened again shows it too
        main.onBackPressed();
        // top returns null once only the tabs remain.
        waitFor(() -> top(main) == null && !UserFragment.need_update_user);
        main.findViewById(R.id.config_tv_attestation).performClick();
        idle(300);
        assertEquals("认证中", text(main, R.id.config_guide_car_license));
    }

    @Test
    public void newBrandDropsTheSeriesSoTheTrimWaitsForOne() throws Exception {
        MainActivity main = openMe("13916000008");
        main.findViewById(R.id.config_tv_car).performClick();
        idle(300);
        pickSeries(main, "丰田", "凯美瑞");
        click(main, R.id.config_car_layout_brandName);
        // Choosing a new brand drops the earlier series, so the trim row asks for a series again.
        clickChild(main, "本田");
        click(main, R.id.config_car_layout_trimName);
        assertTrue(ShadowToast.showedToast("请先选择车型"));
    }

    @Test
    public void refusalsAndOrderOfTheSteps() throws Exception {
        MainActivity main = openMe("13916000005");
        // an emptied name is refused by the server; the "me" tab keeps the old one
        main.findViewById(R.id.config_layout_user).performClick();
        edit(main, R.id.config_layout_user_name, " ");
        waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        main.onBackPressed();
        idle(500);
        // The default name is the prefix plus the mobile's last four digits, here 0005.
        assertEquals("车主0005", text(main, R.id.tv_screenName));
        // series before brand, trim before series
        main.findViewById(R.id.config_tv_car).performClick();
        idle(300);
        click(main, R.id.config_car_layout_seriesName);
        assertTrue(ShadowToast.showedToast("请先选择品牌"));
        click(main, R.id.config_car_layout_trimName);
        assertTrue(ShadowToast.showedToast("请先选择车型"));
        // a brand the catalogue has no series for lists none
        click(main, R.id.config_car_layout_brandName);
        clickChild(main, "宝骏");
        click(main, R.id.config_car_layout_seriesName);
        // A fixed wait lets the empty reply arrive, since no row will ever appear to poll for.
        idle(1000);
        assertEquals(0, ((ExpandableListView) top(main).getView()
                .findViewById(R.id.config_guide_carinfo_typeupdate_list)).getExpandableListAdapter().getGroupCount());
    }

    /** The calls the last screen started (the "me" tab's wallet balance) end before the servers stop. */
    @After
    public void settle() throws Exception {
        // Drains 1.5 s of posted work after each test.
        idle(1500);
    }

    /** Logs in and opens the "me" tab, once it has the user from the server. */
    private MainActivity openMe(String mobile) throws Exception {
        MainActivity main = loginToMain(mobile);
        main.findViewById(R.id.rdo_main_menu_user).performClick();
        // For 13916000005, substring(7) is 0005; the flag must also be false, so the user load is
        // known to have finished.
        waitFor(() -> ("车主" + mobile.substring(7)).equals(text(main, R.id.tv_screenName)) && !UserFragment.need_update_user);
        return main;
    }

    /** The text of a view of the page on top, or of the tab shown. */
    private static String text(MainActivity main, int id) {
        Fragment top = top(main);
        View v = top != null && top.getView() != null ? top.getView().findViewById(id) : null;
        // Looks in the top page first and falls back to the activity, so one helper reads both
        // page rows and tab labels; a view missing from both throws.
        return ((TextView) (v != null ? v : main.findViewById(id))).getText().toString();
    }

    /** Taps a row of the page on top. */
    private static void click(MainActivity main, int id) throws Exception {
        top(main).getView().findViewById(id).performClick();
        idle(300);
    }

    /** Opens the one-field editor from a row of the page on top, types the value and taps "保存". */
    private static void edit(MainActivity main, int row, String value) throws Exception {
        // The leading idle lets the previous page change finish before the row is tapped.
        idle(300);
        click(main, row);
        ((EditText) top(main).getView().findViewById(R.id.config_guide_general_edit)).setText(value);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Save is the last toolbar item here, while OrderTest's address form uses the first.
        menu.performIdentifierAction(menu.getItem(menu.size() - 1).getItemId(), 0);
        idle(300);
    }

    /** On the car page: the brand, then the series from the list the brand has. */
    private static void pickSeries(MainActivity main, String brand, String series) throws Exception {
        click(main, R.id.config_car_layout_brandName);
        clickChild(main, brand);
        click(main, R.id.config_car_layout_seriesName);
        // The series arrive from the server in groups, so the group count is polled.
        waitFor(() -> ((ExpandableListView) top(main).getView().findViewById(R.id.config_guide_carinfo_typeupdate_list))
                .getExpandableListAdapter().getGroupCount() > 0);
        clickChild(main, series);
    }

    /** Taps the child row with that text in the expandable list of the page on top. */
    private static void clickChild(MainActivity main, String name) throws Exception {
        ExpandableListView list = (ExpandableListView) top(main).getView()
                .findViewById(R.id.config_guide_carinfo_typeupdate_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Builds a fresh child view with nothing to reuse, only to read its texts.
                View row = adapter.getChildView(g, c, false, null, list);
                if (texts(row).contains(name)) {
                    // performItemClick needs the flat position, which counts group headers as well
                    // as children, so it is derived from the packed child position.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(row, flat, adapter.getChildId(g, c));
                    idle(300);
                    return;
                }
            }
        }
        // Fails with the missing name when no child matches.
        throw new AssertionError("no row " + name);
    }

    /** The fuel pop-up, shown a second after the server's reply. */
    private static PopupWindow fuelPopUp() throws Exception {
        waitFor(() -> {
            // Each poll advances the main looper by 200 ms, moving time on toward the delayed
            // pop-up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Requiring oil_add_fuel skips any other pop-up that happens to be the latest.
            return p != null && p.isShowing() && p.getContentView().findViewById(R.id.oil_add_fuel) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The page asked for the camera; the user allows it and the answer goes to MainActivity. */
    private static void allowCamera(MainActivity main, int requestCode) throws Exception {
        // Checks that the page asked with the expected request code.
        assertEquals(requestCode, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered to the activity by hand, so its permission callback runs as it
        // would after a real answer.
        main.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(300);
    }

    /** Chooses "本地相册", picks a photo in the gallery and crops it; → the crop screen's request. */
    private static ShadowActivity.IntentForResult pickAndCrop(MainActivity main) throws Exception {
        // Item 0 of the source dialog is the local album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery's answer is the Uri of the file that photo writes.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(main))));
        idle(300);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // open, from AppTestSupport, starts the crop screen with the very intent the app sent.
        AlbumTailorActivity album = open(AlbumTailorActivity.class, crop.intent);
        album.findViewById(R.id.album_tailor_ok).performClick();
        // The crop screen's result code and intent are passed back as MainActivity's answer to the
        // crop request.
        shadowOf(main).receiveResult(crop.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        return crop;
    }

    /** A photo in the gallery. */
    private static File photo(MainActivity main) throws Exception {
        // A 600 × 400 bitmap in one colour is saved as a JPEG at quality 90 in the cache dir.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 90, 160));
        File file = new File(main.getCacheDir(), "licence.jpg");
        // try-with-resources closes the stream before the file is handed on.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
