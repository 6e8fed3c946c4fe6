/*
 * Base class for callers that expect a JSON object reply. It can send a GET or a form POST through
 * ObjectRequest, or a JSON-body POST through HeaderJsonObjectRequest, and each is added to the
 * RedPacket request queue with this object as both listener and error listener. Replies are cast
 * to JSONObject and passed to the subclass's handleResponse, which reports through notifySuccess.
 * Errors are turned into text by ErrorMessages, forwarded to the callback, and may then start a
 * one-off RP token refresh guarded by the retry flag in RPPreferenceManager. A result or error
 * that arrives before setCallback is dropped.
 */
package com.ralnebex.redpacketsdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.presenter.impl.RPAuthTokenPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RPTokenPresenter;
import com.ralnebex.redpacketsdk.utils.AppInfo;
import com.ralnebex.redpacketsdk.utils.LogUtil;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 关于volley的二次封装，我们可以使用ObjectResponseHandler和ArrayResponseHandler
 * 两个类，分别针对返回对象是{} 和[]两种情况进行处理。
 */
public abstract class ObjectResponseHandler<T> implements Response.ErrorListener, Response.Listener {

    private Context context;
    /**
     * 获得回调的接口
     */
    private RPValueCallback<T> callback;

    public ObjectResponseHandler(Context context) {
        this.context = context;
    }

    /**
     * 处理返回的json对象
     */
    protected abstract void handleResponse(JSONObject response);

    /**
     * 设置回调
     */
    public void setCallback(RPValueCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * 回调的方法
     */
    protected void notifySuccess(T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * Unlike ObjectRequest, this request keeps Volley's default retry policy and writes nothing to
     * the error log.
     */
    protected JsonObjectRequest createJsonPostRequest(String url, String postString) {
        HeaderJsonObjectRequest request = new HeaderJsonObjectRequest(this,
                Request.Method.POST, url, postString, this, this);
        return request;
    }

    protected ObjectRequest createGetRequest(String url) {
        ObjectRequest request = new ObjectRequest(Request.Method.GET, url, null, this, this);
        return request;
    }

    /**
     * Volley form-encodes the map returned by ObjectRequest.getParams as the POST body; a null or
     * empty map sends no body.
     */
    protected ObjectRequest createPostRequest(String url, Map<String, String> params) {
        ObjectRequest request = new ObjectRequest(Request.Method.POST, url, params, this, this);
        return request;
    }

    public void sendGetRequest(String url) {
        ObjectRequest request = createGetRequest(url);
        RedPacket.getInstance().getRequestQueue().add(request);
    }


    public void sendPostRequest(String url, Map<String, String> params) {
        ObjectRequest request = createPostRequest(url, params);
        RedPacket.getInstance().getRequestQueue().add(request);
    }


    public void sendJsonPostRequest(String url, String postString) {
        JsonObjectRequest request = createJsonPostRequest(url, postString);
        RedPacket.getInstance().getRequestQueue().add(request);
    }

    public void dispatchResponse(JSONObject response) {
        handleResponse(response);
    }

    /**
     * Without a callback, the error is dropped and no token refresh starts. Only the
     * "errorResponse" type passed by onErrorResponse triggers a refresh; other types from
     * subclasses are only reported.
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
                    RPTokenPresenter rpTokenPresenter = new RPTokenPresenter(context, new ObjectRpTokenCallback(this));
                    // The request is sent only while the retry flag is true, and the flag is then
                    // cleared. Further errors build a presenter but send nothing until the flag is
                    // set true again.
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
                    RPAuthTokenPresenter rpTokenPresenter = new RPAuthTokenPresenter(context, new ObjectAuthTokenCallback(this));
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
        // A null or empty message, which is possible only for 401, 404 or 422 replies without
        // their own text, means the error is not reported.
        if (!TextUtils.isEmpty(errorMessage)) {
            handleError("errorResponse", errorMessage);
        }
    }

    @Override
    public void onResponse(Object response) {
        // Both ObjectRequest and JsonObjectRequest deliver JSONObject values, so the cast holds.
        dispatchResponse((JSONObject) response);
    }
}
