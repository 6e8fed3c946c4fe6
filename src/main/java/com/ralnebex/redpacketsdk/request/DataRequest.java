/*
 * Turns a JSON reply into either a success value or an error for the callback. handleResponse
 * checks code against SUCCESS, then parseData reads data as text or through JsonSerializer into
 * the type given at construction. The three sendRequest forms only choose between GET, form POST
 * and JSON POST on the base handler.
 */
package com.ralnebex.redpacketsdk.request;

import android.content.Context;

import com.ralnebex.redpacketsdk.network.ObjectResponseHandler;
import com.ralnebex.redpacketsdk.utils.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the SDK's requests. The server answers {"code":"0000","message":"...","data":...};
 * any other code reaches the callback's onError with the server's code and message. data is
 * handed over as text for String requests, else read into the given type by field name.
 */
public class DataRequest<T> extends ObjectResponseHandler<T> {

    public static final String SUCCESS = "0000";

    private final Type type;

    public DataRequest(Context context, Type type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void handleResponse(JSONObject response) {
        // optString yields an empty string when code is missing, so such a reply is handled as an
        // error with an empty code.
        String code = response.optString("code");
        if (SUCCESS.equals(code)) {
            notifySuccess(parseData(response));
        } else {
            handleError(code, response.optString("message"));
        }
    }

    @SuppressWarnings("unchecked")
    protected T parseData(JSONObject response) {
        // The identity check works because String requests pass String.class itself; optString
        // gives an object's or array's JSON text, and an empty string when data is absent.
        if (type == String.class) {
            return (T) response.optString("data");
        }
        // opt returns a JSONObject or JSONArray whose text Gson parses; an absent data becomes the
        // text null.
        return JsonSerializer.getInstance().deserialize(String.valueOf(response.opt("data")), type);
    }

    /**
     * GET
     */
    public void sendRequest(String url) {
        sendGetRequest(url);
    }

    /**
     * POST of form fields. Fields without a value (e.g. PayPwd when paying without a password)
     * are left out, since Volley cannot encode null.
     */
    public void sendRequest(String url, Map<String, String> params) {
        // This edits the caller's map in place, because values() is a live view of it.
        params.values().removeAll(Collections.singleton(null));
        sendPostRequest(url, params);
    }

    /**
     * POST of a JSON body
     */
    public void sendRequest(String url, String body) {
        sendJsonPostRequest(url, body);
    }
}
