/*
 * Volley JsonObjectRequest that sends its string body as JSON and adds the SDK headers from
 * HeaderUtil. Parsing, retry policy and error delivery stay as JsonObjectRequest defines them, so
 * its errors are not written to the error log.
 */
package com.ralnebex.redpacketsdk.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnebex.redpacketsdk.utils.HeaderUtil;

import java.util.Map;

class HeaderJsonObjectRequest extends JsonObjectRequest {
    final ObjectResponseHandler handler;

    HeaderJsonObjectRequest(ObjectResponseHandler objectResponseHandler, int method, String url, String requestBody, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        handler = objectResponseHandler;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return HeaderUtil.getInstance().getRequestHeader();
    }
}
