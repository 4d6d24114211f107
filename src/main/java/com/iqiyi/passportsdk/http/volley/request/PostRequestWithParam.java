/*
 * Volley request that sends a params map as its body and builds a JSONObject from the response
 * text for the listener. getParams feeds Volley's form encoding and getHeaders picks the caller's
 * headers or Volley's own. parseNetworkResponse runs on Volley's worker thread, and
 * deliverResponse hands the result over on the delivery thread.
 */
package com.iqiyi.passportsdk.http.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends params as a form body (and the headers, if given) and parses the answer as a JSON object.
 */
public class PostRequestWithParam extends Request<JSONObject> {
    private final Map<String, String> mParams;
    private final Map<String, String> mHeaders;
    private final Response.Listener<JSONObject> mListener;

    public PostRequestWithParam(int method, String url, Map<String, String> params,
                                Map<String, String> headers,
                                Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mHeaders = headers;
        mListener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley url-encodes this map into the body only for methods that carry one, such as POST;
        // a null or empty map sends no body.
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers given here replace Volley's default set rather than adding to it.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type, falling back to utf-8 when it
            // names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // An unknown charset or non-JSON text becomes a ParseError, which Volley delivers to
            // the error listener instead of mListener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
