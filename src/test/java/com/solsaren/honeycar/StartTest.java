package com.solsaren.honeycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.solsaren.honeycar.application.SolsarenApplication;
import com.solsaren.honeycar.view.activity.LoadingActivity;
import com.solsaren.honeycar.view.activity.LoginActivity;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.activity.RetrieveActivity;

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
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor(() -> loading.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        // the boot-page advert the server answered is kept for the next launch
        assertTrue(sp.getString(LoadingActivity.NEXT_ADVERTS_UPDATE_URL, "").startsWith("https://"));
    }

    @Test
    public void smsCodeLoginOpensMainWithHomeFromServer() throws Exception {
        LoginActivity login = openLogin();
        Intent next = submitCode(login, requestCode(login, "13800000001"));
        assertEquals(RetrieveActivity.class.getName(), next.getComponent().getClassName());

        // a user made by SMS code sets a login password first
        RetrieveActivity retrieve = open(RetrieveActivity.class, next);
        ((EditText) retrieve.findViewById(R.id.edt_new_password)).setText("abc123");
        ((EditText) retrieve.findViewById(R.id.edt_new_re_password)).setText("abc123");
        retrieve.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> retrieve.isFinishing());
        Intent toMain = shadowOf(retrieve).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = open(MainActivity.class, toMain);
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("车蜜冬季保养节"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("抢油"));
    }

    @Test
    public void wrongOrEmptyCodeIsRefused() throws Exception {
        LoginActivity login = openLogin();
        String code = requestCode(login, "13800000002");
        assertNull(submitCode(login, code.equals("000000") ? "111111" : "000000"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(submitCode(login, " "));
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
    }
}
