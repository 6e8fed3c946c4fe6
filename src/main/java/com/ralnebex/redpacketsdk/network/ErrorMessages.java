/*
 * Maps a Volley error to the text shown to users, giving separate messages for timeouts, server or
 * authorization failures, missing network, and anything else. The server's own message is used
 * only for certain status codes.
 */
package com.ralnebex.redpacketsdk.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 为红包sdk中的网络错误的处理类
 */
public class ErrorMessages {

    /**
     * 获取错误信息
     *
     * @return 错误信息
     */
    public static String getErrorMessage(Object err, Context context) {
        // Timeouts are checked first, so they never reach the server or network branches.
        if (err instanceof TimeoutError) {
            return "服务器太忙或网络延迟";//Server is too busy or network delay
        }
        if (isServerError(err)) {
            return getResponseErrorMessage(err, context);
        }
        if (isNetworkError(err)) {
            return "未连接到网络，请稍后重试";//No Internet Network，please wait for retry
        }
        return "出问题了，请稍后重试";//there is a question, try again later
    }

    private static boolean isNetworkError(Object error) {
        boolean isNetworkError = (error instanceof NetworkError)
                || (error instanceof NoConnectionError);
        return isNetworkError;
    }

    /**
     * This is reached only for ServerError or AuthFailureError, so the cast holds. Statuses 401,
     * 404 and 422 return the error's own message, which may be null. A 500 reply, or an error with
     * no response at all, gives the fixed connection-failure text.
     */
    private static String getResponseErrorMessage(Object error, Context context) {
        String errorMessage = null;
        VolleyError volleyError = (VolleyError) error;
        NetworkResponse response = volleyError.networkResponse;
        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    errorMessage = volleyError.getMessage();
                    break;
                default:
                    errorMessage = "连接服务器失败";//failure to connect server
                    break;
            }
        } else {
            errorMessage = "连接服务器失败";//failure to connect server
        }
        return errorMessage;
    }

    private static boolean isServerError(Object error) {
        boolean isServerException = (error instanceof ServerError)
                || (error instanceof AuthFailureError);
        return isServerException;
    }
}
