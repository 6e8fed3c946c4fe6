/*
 * Singleton entry point of the SDK, and initContext must be called first. It keeps the application
 * context, starts the preference and file helpers, and builds the Volley queue whose HTTP stack
 * passes every URL through rewriteUrl. initRPToken saves the user's identity to preferences and
 * obtains a token through one of two presenters. On success the token is stored and a settings
 * fetch is started. setDebugMode only flips the shared log switch.
 */
package com.ralnebex.redpacketsdk;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.ralnebex.redpacketsdk.api.impl.SettingApiImpl;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.presenter.impl.RPAuthTokenPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RPTokenPresenter;
import com.ralnebex.redpacketsdk.utils.AppInfo;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.LogUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

/**
 * 红包SDK入口：初始化、调试开关、获取令牌和请求队列
 */
public class RedPacket {

    /**
     * Base that rewriteUrl looks for; only URLs that begin with it are redirected.
     */
    private static final String SERVER = "https://rpv2.redpacket.example";

    private static RedPacket instance;
    /**
     * Application context set by initContext; it stays null until then and is handed to every
     * presenter and request created here.
     */
    private Context context;
    private RequestQueue requestQueue;

    private RedPacket() {
    }

    /**
     * Creates the one instance on first use; synchronized so two threads calling at once cannot
     * each create one.
     */
    public static synchronized RedPacket getInstance() {
        if (instance == null) {
            instance = new RedPacket();
        }
        return instance;
    }

    /**
     * The system property redpacket.server, when set, replaces the server base of every request.
     */
    public void initContext(Context context) {
        // The application context outlives any activity, so the singleton holds it rather than the
        // caller's context.
        this.context = context.getApplicationContext();
        // Preferences are set up here, before initRPToken or anything else reads them.
        RPPreferenceManager.init(this.context);
        FileUtil.init(this.context);
        // Every request on this queue goes through rewriteUrl just before its connection is
        // opened.
        requestQueue = Volley.newRequestQueue(this.context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                return RedPacket.rewriteUrl(url);
            }
        }));
    }

    /**
     * The address on the server the setting redpacket.server names, for requests and web pages.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("redpacket.server");
        return TextUtils.isEmpty(server) || !url.startsWith(SERVER) ? url : server + url.substring(SERVER.length());
    }

    public void setDebugMode(boolean debugMode) {
        // The flag is static, so it changes logging across the whole SDK and not just for this
        // instance.
        LogUtil.debugEnabled = debugMode;
    }

    public RequestQueue getRequestQueue() {
        // Null until initContext has run.
        return requestQueue;
    }

    /**
     * Stores the fields the response handlers need for a later refresh, then asks for a token:
     * by signature when authSign is set, else with the IM token. A new token allows one more
     * automatic refresh and loads the settings.
     */
    public void initRPToken(TokenData tokenData, final RPCallback callback) {
        RPPreferenceManager preferences = RPPreferenceManager.getInstance();
        preferences.setAppUserId(tokenData.appUserId);
        preferences.setIMUserId(tokenData.imUserId);
        preferences.setIMToken(tokenData.imToken);
        preferences.setAuthPartner(tokenData.authPartner);
        preferences.setAuthSign(tokenData.authSign);
        preferences.setAuthTimestamp(tokenData.authTimestamp);
        RPValueCallback<String> tokenCallback = new RPValueCallback<String>() {
            @Override
            public void onSuccess(String token) {
                // The token is saved first, so anything started after this point, including the
                // settings request, finds it in preferences. The caller is told of success last.
                RPPreferenceManager.getInstance().setRPToken(token);
                RPPreferenceManager.getInstance().setRetry(true);
                // No callback is given, so the settings only reach preferences. A failure there
                // never reaches the caller, whose success is reported right after either way.
                new SettingApiImpl(context, null).getSetting();
                callback.onSuccess();
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }
        };
        // TextUtils.isEmpty treats null and "" alike, so both take the IM-token path.
        if (!TextUtils.isEmpty(tokenData.authSign)) {
            new RPAuthTokenPresenter(context, tokenCallback).initAuthToken(tokenData);
        } else {
            // The org and app names are written into the caller's own tokenData object before it
            // is passed on.
            tokenData.orgName = AppInfo.getInstance().getOrgName(context);
            tokenData.appName = AppInfo.getInstance().getAppName(context);
            new RPTokenPresenter(context, tokenCallback).initRPToken(tokenData);
        }
    }
}
