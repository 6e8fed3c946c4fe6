/*
 * Volley request whose reply body is parsed as a JSON array and handed to the listener given at
 * construction. Failures are first written to the error log file and then passed to the stored
 * error listener. Headers come from HeaderUtil and form parameters from the map passed in, so GET
 * callers pass null.
 */
package com.ralnebex.redpacketsdk.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralnebex.redpacketsdk.bean.ErrorLogBean;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.HeaderUtil;

import java.util.Map;

import org.json.JSONArray;

/**
 * Array类型（接口返回的是数组）的请求工具
 */
public class ArrayRequest extends Request {

    private Response.Listener<JSONArray> listener;
    private Response.ErrorListener errorListener;
    private Map<String, String> params;
    private String url;

    public ArrayRequest(int method, String url, Map<String, String> params,
                        Response.Listener<JSONArray> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // A timeout of 30000 ms with zero retries means a slow request fails once, and the backoff
        // multiplier never comes into play.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.params = params;
        this.listener = reponseListener;
        this.errorListener = errorListener;
        this.url = url;
        // Each constructed request passes the current time to FileUtil.checkUpload before it is
        // queued.
        FileUtil.getInstance().checkUpload(System.currentTimeMillis());
    }

    protected void notifySuccess(JSONArray jsonArray) {
        listener.onResponse(jsonArray);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    protected void deliverResponse(Object response) {
        notifySuccess((JSONArray) response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return HeaderUtil.getInstance().getRequestHeader();
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // When the server sent a body, the error is replaced by a plain VolleyError whose message
        // is that body, decoded with the platform default charset. The replacement carries no
        // networkResponse or status code.
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            String jsonError = new String(volleyError.networkResponse.data);
            volleyError = new VolleyError(jsonError);
        }
        // 写RP错误日志
        ErrorLogBean errorLog = FileUtil.getInstance().createObject(
                "rp.error.be", url,
                String.valueOf(System.currentTimeMillis()),
                volleyError.getMessage());
        // This entry is written for every network error, before Volley hands the returned error to
        // deliverError.
        FileUtil.getInstance().writeObjectToFile(errorLog);
        return volleyError;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Any failure becomes a ParseError that reaches the error listener. For example, a
            // body of {} is not an array and fails here, while [1,2] yields a two-element
            // JSONArray.
            String jsonString = new String(response.data, "UTF-8");
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
