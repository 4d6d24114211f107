/*
 * Volley JSON POST with no body that sets its Cookie header from setSendCookie and copies the
 * response's Set-Cookie header into the parsed JSON object before it reaches the listener.
 */
package com.iqiyi.passportsdk.http.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST that sends the stored cookie, if set, and adds the response's Set-Cookie to the parsed
 * JSON under "Cookie".
 */
public class CookieRequest extends JsonObjectRequest {
    private String mSendCookie;

    public CookieRequest(String url, Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(Method.POST, url, null, listener, errorListener);
    }

    public void setSendCookie(String cookie) {
        mSendCookie = cookie;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Without a cookie no headers are sent, since this map replaces Volley's defaults.
        if (mSendCookie == null) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", mSendCookie);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parsed = super.parseNetworkResponse(response);
        // Only a successful parse carries a result; errors pass through unchanged.
        if (parsed.isSuccess()) {
            try {
                // A missing Set-Cookie header gives null, and JSONObject.put with a null value
                // removes the "Cookie" key rather than adding it.
                parsed.result.put("Cookie", response.headers.get("Set-Cookie"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return parsed;
    }
}
