/*
 * Sets up each SDK test: it starts a RedPacketServer and puts its address in the redpacket.server
 * system property. It then clears the cached RPPreferenceManager and FileUtil instances,
 * initializes RedPacket with the Robolectric application, and blocks until the token request
 * succeeds. Setup therefore fails before any test body runs if the token cannot be obtained.
 * Recorder and await let tests wait on the SDK's asynchronous callbacks, which arrive on the main
 * looper that await keeps running.
 */
package com.ralnebex.redpacketsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketserver.RedPacketServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Each test gets a fresh SDK (its singletons keep the first context they get) pointed at its own
 * stand-in server, with a token issued by signature.
 */
public abstract class SdkTestSupport {

    protected RedPacketServer server;
    protected Application app;

    @Before
    public void startSdk() throws Exception {
        server = new RedPacketServer();
        // The property is set before RedPacket is initialized, so the SDK's requests in this test
        // go to this test's server; stopServer clears it again.
        System.setProperty("redpacket.server", server.start());
        // Reflection sets the static field named instance to null, so the next access builds a new
        // object bound to this test's application instead of one from an earlier test; if the
        // field is renamed, getDeclaredField throws NoSuchFieldException and setup fails.
        for (Class<?> type : new Class<?>[]{RPPreferenceManager.class, FileUtil.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RedPacket.getInstance().initContext(app);
        // A one-element array lets the anonymous callback write a result the method can read: null
        // means no answer yet, "ok" means success, and anything else is the error code.
        final String[] result = new String[1];
        RedPacket.getInstance().initRPToken(signature(), new RPCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onError(String code, String message) {
                result[0] = code;
            }
        });
        // Waiting is needed because the token answer is delivered on the main looper, which only
        // runs while await pumps it.
        await(() -> result[0] != null);
        // On failure the message carries the error code, for example "token: " followed by the
        // code the server returned.
        assertTrue("token: " + result[0], "ok".equals(result[0]));
    }

    @After
    public void stopServer() {
        System.clearProperty("redpacket.server");
        server.stop();
    }

    /**
     * Fixed sign-in values; appUserId 42 is also the user whose balance the UI tests set on the
     * server.
     */
    protected static TokenData signature() {
        TokenData data = new TokenData();
        data.authPartner = "partner";
        data.appUserId = "42";
        data.authTimestamp = "1500000000";
        data.authSign = "sign";
        return data;
    }

    /**
     * Keeps what a call answered.
     */
    protected static class Recorder<T> implements RPValueCallback<T> {
        public T value;
        public String code;
        public String message;
        /**
         * Both callbacks set done, so await ends on success or error alike; code being non-null
         * tells the error case apart.
         */
        public boolean done;

        @Override
        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onError(String code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        public void await() throws Exception {
            SdkTestSupport.await(() -> done);
        }
    }

    /**
     * Runs the main looper, where Volley delivers, until the condition holds (10 s at most).
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Deadline of 10000 ms. When it passes, the loop stops and the final assertion fails with
        // "timed out" unless the condition became true in the meantime.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // Runs every due main-looper task, then sleeps 10 ms so real background threads can
            // make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
