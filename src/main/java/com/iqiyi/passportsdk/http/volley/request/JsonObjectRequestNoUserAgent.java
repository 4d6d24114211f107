/*
 * JsonObjectRequest whose getHeaders returns only a User-Agent entry with an empty value, for any
 * method, URL and JSON body.
 */
package com.iqiyi.passportsdk.http.volley.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JsonObjectRequest sent with an empty User-Agent header.
 */
public class JsonObjectRequestNoUserAgent extends JsonObjectRequest {

    public JsonObjectRequestNoUserAgent(int method, String url, JSONObject jsonRequest,
                                        Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // This single-entry map is the whole header set, so any other header a request needs has
        // to be added here.
        return Collections.singletonMap("User-Agent", "");
    }
}
