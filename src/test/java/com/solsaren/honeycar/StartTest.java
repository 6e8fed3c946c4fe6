package com.solsaren.honeycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;

import com.solsaren.honeycar.application.SolsarenApplication;
import com.solsaren.honeycar.view.activity.LoadingActivity;
import com.solsaren.honeycar.view.activity.LoginActivity;
import com.solsaren.honeycar.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void countdownTakesLoggedOutUserToLogin() throws Exception {
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences(LoadingActivity.TAG, Context.MODE_PRIVATE);
        sp.edit().putBoolean("is_first", false).putString("vCode", SolsarenApplication.AppVersionCode + "").commit();
        LoadingActivity loading = open(LoadingActivity.class, null);
        waitFor(() -> loading.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        // the boot-page advert the server answered is kept for the next launch
        assertTrue(sp.getString(LoadingActivity.NEXT_ADVERTS_UPDATE_URL, "").startsWith("https://"));
        // a user who leaves with back during the countdown is taken nowhere
        LoadingActivity left = Robolectric.buildActivity(LoadingActivity.class).setup().pause().stop().destroy().get();
        idle(5500);
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void smsCodeLoginOpensMainWithHomeFromServer() throws Exception {
        MainActivity main = loginToMain("13800000001");
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("车蜜冬季保养节"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("抢油"));
    }

    @Test
    public void pickedCityReloadsTheHomeFeed() throws Exception {
        MainActivity main = loginToMain("13800000004");
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("北京：工作日高峰时段"));
        main.findViewById(R.id.toolbar_city_layout).performClick();
        idle(500);
        // the header row above the cities is no city: tapping it changes nothing
        ListView cities = (ListView) top(main).getView().findViewById(R.id.config_guide_user_address_list);
        cities.performItemClick(cities.getChildAt(0), 0, 0);
        pickPlaces(main, "上海市", "上海市", "徐汇区");
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("上海：外环内部分路段夜间施工"));
        assertEquals(0, main.fragmentManager.getBackStackEntryCount());
        assertFalse(texts(main.getWindow().getDecorView()).contains("北京：工作日高峰时段"));
    }

    @Test
    public void meTabShowsTheUserAndOpensTheWallet() throws Exception {
        MainActivity main = loginToMain("13800000003");
        main.findViewById(R.id.rdo_main_menu_user).performClick();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("车主0003"));
        // the red-packet token was signed by the app's server and the wallet answered
        waitFor(() -> "0.00".equals(((TextView) main.findViewById(R.id.tv_pocket_money)).getText().toString()));
        main.findViewById(R.id.config_layout_pocket_money).performClick();
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals(RPChangeActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals("车主0003", ((RedPacketInfo) wallet.getParcelableExtra("red_packet_info")).fromNickName);
        assertFalse(((TokenData) wallet.getParcelableExtra("token_data")).authSign.isEmpty());
    }

    @Test
    public void wrongOrEmptyCodeIsRefused() throws Exception {
        LoginActivity login = openLogin();
        String code = requestCode(login, "13800000002");
        assertNull(submitCode(login, code.equals("000000") ? "111111" : "000000"));
        assertTrue(ShadowToast.showedToast("验证码错误"));
        assertNull(submitCode(login, " "));
        assertTrue(ShadowToast.showedToast("请输入短信验证码"));
    }
}
