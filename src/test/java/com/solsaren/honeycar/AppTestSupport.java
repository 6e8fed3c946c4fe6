package com.solsaren.honeycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketserver.RedPacketServer;
import com.solsaren.honeycar.db.CarDBHelper;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.db.UserDataDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.view.activity.LoginActivity;
import com.solsaren.honeycar.view.activity.MainActivity;
import com.solsaren.honeycar.view.activity.RetrieveActivity;
import com.solsaren.honeycarserver.HoneyCarServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app's server replacement and the red-packet stand-in for each test, points the app at
 * them, and drives the screens as a user would.
 */
public abstract class AppTestSupport {

    private static final List<ActivityController<?>> opened = new ArrayList<>();
    protected HoneyCarServer server;
    protected RedPacketServer redPacketServer;

    @Before
    public void startServers() throws Exception {
        // The app's singletons outlive a test in the sandbox; each test starts as a fresh process.
        for (Class<?> type : new Class<?>[]{UserDataDBHelper.class, UserInfoDBHelper.class,
                CarDBHelper.class, CityDBHelper.class, RPPreferenceManager.class, FileUtil.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        RedPacket.getInstance().initContext(RuntimeEnvironment.getApplication());
        // The device reports the app as the running task, as it is while a screen is up.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), LoginActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        server = new HoneyCarServer();
        System.setProperty("honeycar.server", server.start());
        redPacketServer = new RedPacketServer();
        System.setProperty("redpacket.server", redPacketServer.start());
    }

    @After
    public void stopServers() {
        // Closed screens take their views out of the window, so the app's timers that still tick
        // on their own threads draw nothing into the next test.
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        opened.clear();
        System.clearProperty("honeycar.server");
        System.clearProperty("redpacket.server");
        server.stop();
        redPacketServer.stop();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while. */
    public static void idle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** The texts of the visible views, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** The page on top of fm_null (the last added that is not being removed), or null. */
    public static Fragment top(MainActivity main) {
        List<Fragment> fragments = main.fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.getId() == R.id.fm_null && !f.isRemoving()) return f;
        }
        return null;
    }

    /** The text of the TextView with that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible TextView under view whose text is exactly that, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps each place in turn in the city picker on top (province, city, district). */
    public static void pickPlaces(MainActivity main, String... places) throws Exception {
        for (String place : places) {
            idle(500);
            ListView list = (ListView) top(main).getView().findViewById(R.id.config_guide_user_address_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (texts(row).equals(place + "\n") && row.getTag(R.id.tag_code) != null) {
                    list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                    break;
                }
            }
        }
    }

    /** Asks for an SMS code on the login screen and returns the one the server sent. */
    public String requestCode(LoginActivity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.edt_login_phone)).setText(mobile);
        login.findViewById(R.id.txt_get_verification_by_msg).performClick();
        waitFor(() -> server.smsCode(mobile) != null);
        return server.smsCode(mobile);
    }

    /** Types the code, taps login and waits for the next screen; null when none opens. */
    public static Intent submitCode(LoginActivity login, String code) throws Exception {
        ((EditText) login.findViewById(R.id.edt_login_verification)).setText(code);
        login.findViewById(R.id.btn_login_login).performClick();
        idle(1500);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs a new user in by SMS code, sets the password it is asked for, and opens the main screen. */
    public MainActivity loginToMain(String mobile) throws Exception {
        LoginActivity login = openLogin();
        Intent next = submitCode(login, requestCode(login, mobile));
        assertEquals(RetrieveActivity.class.getName(), next.getComponent().getClassName());
        RetrieveActivity retrieve = open(RetrieveActivity.class, next);
        ((EditText) retrieve.findViewById(R.id.edt_new_password)).setText("abc123");
        ((EditText) retrieve.findViewById(R.id.edt_new_re_password)).setText("abc123");
        retrieve.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> retrieve.isFinishing());
        Intent toMain = shadowOf(retrieve).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return open(MainActivity.class, toMain);
    }

    /** Closes the screens opened before top, as a device may with the screens under a new one. */
    public static void closeScreensUnder(Activity top) {
        for (ActivityController<?> controller : new ArrayList<>(opened)) {
            if (controller.get() != top) {
                controller.pause().stop().destroy();
                opened.remove(controller);
            }
        }
    }

    /** Destroys and rebuilds the screen from its saved state, as the system does on a rotation. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) throws Exception {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                controller.recreate();
                idle(300);
                return (T) controller.get();
            }
        }
        throw new AssertionError("not opened");
    }

    /** A finger pulling the view down from its top. */
    public static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 30; y <= 900; y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    public static LoginActivity openLogin() throws Exception {
        return open(LoginActivity.class, null);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle(200);
        return controller.get();
    }
}
