/*
 * Base class for callers that expect a JSON array reply. sendGetRequest builds an ArrayRequest
 * with this object as both listener and error listener and adds it to the RedPacket request queue.
 * A reply is cast to JSONArray and passed to the subclass's handleResponse, which reports through
 * notifySuccess. An error is turned into text by ErrorMessages, forwarded to the callback, and may
 * then start a one-off RP token refresh guarded by the retry flag in RPPreferenceManager.
 * setCallback must be called before a result or error arrives, or that result or error is dropped.
 */
package com.ralnebex.redpacketsdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.presenter.impl.RPAuthTokenPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RPTokenPresenter;
import com.ralnebex.redpacketsdk.utils.AppInfo;
import com.ralnebex.redpacketsdk.utils.LogUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import org.json.JSONArray;

public abstract class ArrayResponseHandler<T> implements Response.ErrorListener,
        Response.Listener {

    private Context context;
    private RPValueCallback<T> callback;

    public ArrayResponseHandler(Context context) {
        this.context = context;
    }

    protected abstract void handleResponse(JSONArray response);

    protected ArrayRequest createGetRequest(String url) {
        ArrayRequest request = new ArrayRequest(Request.Method.GET, url, null, this, this);
        return request;
    }

    public void setCallback(RPValueCallback<T> callback) {
        this.callback = callback;
    }

    protected void notifySuccess(T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public void sendGetRequest(String url) {
        ArrayRequest request = createGetRequest(url);
        RedPacket.getInstance().getRequestQueue().add(request);
    }

    public void dispatchResponse(JSONArray response) {
        handleResponse(response);
    }

    /**
     * With no callback set, nothing happens, not even the token refresh. Only the type
     * "errorResponse", which onErrorResponse passes, starts a refresh; a subclass calling this
     * with any other type only reports the error.
     */
    protected void handleError(String type, String error) {
        if (callback != null) {
            callback.onError(type, error);
            if (!TextUtils.isEmpty(type) && type.equals("errorResponse")) {
                TokenData tokenData = new TokenData();
                // 如果有imToken则用imToken的方式刷新RPToken
                if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getIMToken())) {
                    tokenData.orgName = AppInfo.getInstance().getOrgName(context);
                    tokenData.appName = AppInfo.getInstance().getAppName(context);
                    tokenData.imUserId = RPPreferenceManager.getInstance().getIMUserId();
                    tokenData.appUserId = RPPreferenceManager.getInstance().getAppUserId();
                    tokenData.imToken = RPPreferenceManager.getInstance().getIMToken();
                    LogUtil.log("RPToken", "TokenData Params prepared");
                    RPTokenPresenter rpTokenPresenter = new RPTokenPresenter(context, new ArrayRpTokenCallback(this));
                    // The refresh is sent only while the retry flag is true, and the flag is then
                    // cleared. Later errors still build a presenter but send nothing until the
                    // flag is set true again.
                    if(RPPreferenceManager.getInstance().getRetry()){
                        rpTokenPresenter.initRPToken(tokenData);
                        RPPreferenceManager.getInstance().setRetry(false);
                    }
                } else { // 如果没有imToken则用签名的方式刷新RPToken
                    tokenData.authPartner = RPPreferenceManager.getInstance().getAuthPartner();
                    tokenData.authSign = RPPreferenceManager.getInstance().getAuthSign();
                    tokenData.authTimestamp = RPPreferenceManager.getInstance().getAuthTimestamp();
                    tokenData.appUserId = RPPreferenceManager.getInstance().getAppUserId();
                    tokenData.autoRegister = "1";
                    LogUtil.log("RPToken", "TokenData Params prepared");
                    RPAuthTokenPresenter rpTokenPresenter = new RPAuthTokenPresenter(context, new ArrayAuthTokenCallback(this));
                    if(RPPreferenceManager.getInstance().getRetry()){
                        rpTokenPresenter.initAuthToken(tokenData);
                        RPPreferenceManager.getInstance().setRetry(false);
                    }
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String errorMessage = ErrorMessages.getErrorMessage(error, context);
        // ErrorMessages returns fixed, non-empty text except for 401, 404 or 422 replies, which
        // use the error's own message. When that message is null or empty, the error is not
        // reported at all.
        if (!TextUtils.isEmpty(errorMessage)) {
            handleError("errorResponse", errorMessage);
        }
    }

    @Override
    public void onResponse(Object response) {
        // The cast holds because ArrayRequest delivers only JSONArray values.
        dispatchResponse((JSONArray) response);
    }
}
