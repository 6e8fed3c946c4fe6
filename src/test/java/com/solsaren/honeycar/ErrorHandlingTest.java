/*
 * Checks how HttpConnection.isSuccess reads a server reply that holds an id plus either a result
 * or an error object, and what the app does with each kind of error. Plain errors become a toast,
 * code -32002 clears the stored token and offers a login dialog, and -32100 offers a download of a
 * new release. Each test opens the login activity to host the toasts and dialogs, builds the reply
 * with the error helper, and lets the main looper run before reading Robolectric's shadows.
 */
package com.solsaren.honeycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solsaren.honeycar.db.UserDataDBHelper;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.view.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlingTest extends AppTestSupport {

    /**
     * The message is spliced in unescaped, so it must hold no quotes or backslashes. For example,
     * error(-32001, "x") gives {"id":1,"error":{"code":-32001,"message":"x"}}.
     */
    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject("{\"id\":1,\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}");
    }

    @Test
    public void isSuccessGivesTheResultOrHandsOnTheError() throws Exception {
        LoginActivity login = openLogin();
        // A numeric result comes back as its string form. A null result and a null reply both give
        // the empty string, which is also what every error case returns.
        assertEquals("3", HttpConnection.isSuccess(login, new JSONObject("{\"id\":1,\"result\":3}")));
        assertEquals("", HttpConnection.isSuccess(login, new JSONObject("{\"id\":1,\"result\":null}")));
        assertEquals("", HttpConnection.isSuccess(login, null));

        // a plain error: shown when asked, silent when not
        assertEquals("", HttpConnection.isSuccess(login, error(-32001, "余额不足"), false, true));
        // idle lets any posted toast appear. The null toast that follows shows that the call with
        // false as its third argument stayed silent.
        idle(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The two-argument form both shows plain errors and hands on login errors.
        assertEquals("", HttpConnection.isSuccess(login, error(-32001, "余额不足")));
        idle(100);
        assertTrue(ShadowToast.showedToast("余额不足"));

        // a login error goes to the activity only when the caller lets it
        HttpConnection.isSuccess(login, error(-32002, "登录已失效"), true, false);
        // With false as its fourth argument, the call leaves the login error alone and no dialog
        // opens.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        HttpConnection.isSuccess(login, error(-32002, "登录已失效"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void loginErrorLogsOutAndOffersLogin() throws Exception {
        LoginActivity login = openLogin();
        // Seeds a token so the test can see the login error clear it.
        UserDataDBHelper.updateToken(login, "stale");
        login.isSuccess(error(-32002, "登录已失效，请重新登录"));
        assertEquals("", UserDataDBHelper.getLoginToken(login));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage());
        // Accepting the dialog starts LoginActivity again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateErrorAsksForTheNewRelease() throws Exception {
        LoginActivity login = openLogin();
        login.isSuccess(error(-32100, "请更新到最新版本"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请更新到最新版本", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        try {
            // Three seconds of looper time let the dialog's positive action reach the download
            // request. Reaching fail means no download was attempted.
            idle(3000);
            fail("no download");
        } catch (IllegalStateException e) {
            // The server's release address reached the download request; Robolectric's
            // DownloadManager takes only the standard folders, not the app's "/download/".
            assertTrue(e.getMessage().contains("/download/"));
        }
    }
}
