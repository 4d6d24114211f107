/*
 * Volley request that sends a params map as its body and hands the listener the NetworkResponse
 * itself, unparsed.
 */
package com.iqiyi.passportsdk.http.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Hands the raw response (status, headers, bytes) to the listener, e.g. a captcha image.
 */
public class SimpleNetworkRequest extends Request<NetworkResponse> {
    private final Map<String, String> mParams;
    private final Response.Listener<NetworkResponse> mListener;

    public SimpleNetworkRequest(int method, String url, Map<String, String> params,
                                Response.Listener<NetworkResponse> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mListener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map as the body for methods that carry one; a null or empty map
        // sends none.
        return mParams;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response passes through as is; parseCacheHeaders only derives its cache entry from
        // the headers, so the status, headers and bytes are left for the listener to read.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
