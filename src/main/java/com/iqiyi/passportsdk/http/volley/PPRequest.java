/*
 * Sends the passport SDK's HTTP requests through Volley and turns each reply or failure into a
 * callback value. Every asynchronous entry point builds a request for a URL and wraps the caller's
 * listener in Volley success and error listeners. The reply becomes an HttpResult, a JSON string
 * with a success flag, or a bare JSONObject, depending on the entry point. Each request is tagged
 * and added to the queue from VolleyHelper, so stop() can cancel by the same tag. postWithCookie
 * shares cookie state with LocalSharedPrefInfo, and httpPost is the one blocking call, returning
 * its result directly.
 */
package com.iqiyi.passportsdk.http.volley;

import android.content.Context;
import android.support.annotation.Nullable;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.iqiyi.passportsdk.http.HttpResult;
import com.iqiyi.passportsdk.http.volley.request.CookieRequest;
import com.iqiyi.passportsdk.http.volley.request.JsonObjectRequestNoUserAgent;
import com.iqiyi.passportsdk.http.volley.request.PostRequestWithParam;
import com.iqiyi.passportsdk.http.volley.request.SimpleNetworkRequest;
import com.iqiyi.passportsdk.utils.L;
import com.iqiyi.passportsdk.utils.LocalSharedPrefInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求类
 */
public class PPRequest {
    /**
     * Log tag; each request also adds its own request tag to the message, so one caller's traffic
     * can be picked out of the log.
     */
    public final static String TAG = "PPRequest";
    public final static String Passport_REQUEST_VCODE_CODE = "P00107";        //请求验证码错误
    public final static String Passport_REQUEST_LOGIN_CODE = "P00117";          //登陆错误
    /**
     * Code given to listeners for failures that isNetworkProblem does not match, such as HTTP
     * error statuses or replies that fail to parse (except in start).
     */
    public final static String Passport_REQUEST_ERROR_CODE = "ERROR001";        //网络请求失败
    /**
     * Code given to listeners for connection-level failures; start also uses it for replies whose
     * error message mentions JSONException.
     */
    public final static String Passport_NETWORK_ERROR_CODE = "NETWORK001";    //网络请求失败断网，超时等

    /**
     * Takes any Object, so a null or a non-Volley value gives false; only the three Volley
     * connection error types give true.
     */
    public static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError) || (error instanceof TimeoutError);
    }

    /**
     * Gets one HttpResult per request, for success and failure alike, so callers tell them apart
     * by the result's code.
     */
    public interface OnResponseListener {
        public void onResponse(HttpResult result);
    }

    /**
     * success is true only for a parsed JSON reply, whose text is passed; on failure the text is
     * the VolleyError's toString().
     */
    public interface OnResponseListenerWithoutHttpResult {
        public void onResponse(String response, boolean success);
    }

    /**
     * 通用的解析返回的JSONObject的方法
     */
    public static void start(final Context context, String url, final String tag, @Nullable final OnResponseListener listener) {

        // GET with a null body; Volley parses the reply as a JSONObject, and a body that is not
        // JSON reaches the error listener as a ParseError.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null reply is only logged and the listener is never called, so a
                        // caller waiting on this request gets no callback.
                        if (response == null) {
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, Result is null.");
                        } else if (listener != null) {
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + response.toString());
                            listener.onResponse(new HttpResult(response));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + error.toString());
                    // 网络请求不成功的回调
                    if (isNetworkProblem(error)
                            || (error.getMessage() != null && error.getMessage().contains("JSONException"))) {
                        // A ParseError built from a JSONException takes the cause's toString() as
                        // its message, which contains "JSONException", so here a non-JSON reply is
                        // reported with the network code rather than the request error code.
                        listener.onResponse(new HttpResult(Passport_NETWORK_ERROR_CODE, error.getMessage()));
                    } else {
                        listener.onResponse(new HttpResult(Passport_REQUEST_ERROR_CODE, error.getMessage()));
                    }
                }
            }
        });

        // The tag must be set before queueing so that stop(context, tag) can find and cancel this
        // request.
        jsonRequest.setTag(tag);        //添加TAG
        VolleyHelper.getInstance(context).addToRequestQueue(jsonRequest);
    }


    /**
     * POST方式解析返回的JSONObject的方法
     */
    public static void post(final Context context,
                            String url,
                            final String tag,
                            @Nullable final OnResponseListener listener) {

        // POST with a null JSON body; unlike start, a reply that fails to parse is reported with
        // the general request error code, because only the three connection error types count as
        // network problems here.
        JsonObjectRequestNoUserAgent jsonRequest = new JsonObjectRequestNoUserAgent(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, Result is null.");
                        } else if (listener != null) {
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + response.toString());
                            listener.onResponse(new HttpResult(response));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + error.toString());
                    // 网络请求不成功的回调
                    if (isNetworkProblem(error)) {
                        listener.onResponse(new HttpResult(Passport_NETWORK_ERROR_CODE, error.getMessage()));
                    } else {
                        listener.onResponse(new HttpResult(Passport_REQUEST_ERROR_CODE, error.getMessage()));
                    }
                }
            }
        });

        jsonRequest.setTag(tag);        //添加TAG
        VolleyHelper.getInstance(context).addToRequestQueue(jsonRequest);
    }


    /**
     * 带BodyParams的解析返回的JSONObject的方法
     * params is a JSON object's text, as HttpUtils.appendParamsPost makes it; its fields are
     * posted as the form body.
     */
    public static void postWithEncrypt(final Context context,
                                       String url,
                                       final String params,
                                       final String tag,
                                       @Nullable final OnResponseListener listener) {

        // Flattens the JSON text into a form map, e.g. {"a":1,"b":"x"} becomes a="1", b="x";
        // optString turns numbers into strings and nested objects into their JSON text.
        Map<String, String> encryptParams = new HashMap<>();
        try {
            JSONObject paramJson = new JSONObject(params);
            for (Iterator<String> keys = paramJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                encryptParams.put(key, paramJson.optString(key));
            }
        } catch (JSONException e) {
            // If params is not valid JSON the constructor throws before the loop, the stack trace
            // is printed, and the request still goes out with an empty map.
            e.printStackTrace();
        }

        // The map built above is passed as the request's parameters and the JSON body is null.
        PostRequestWithParam jsonRequest = new PostRequestWithParam(Request.Method.POST, url, encryptParams, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, Result is null.");
                        } else if (listener != null) {
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + response.toString());
                            listener.onResponse(new HttpResult(response));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + error.toString());
                    // 网络请求不成功的回调
                    if (isNetworkProblem(error)) {
                        listener.onResponse(new HttpResult(Passport_NETWORK_ERROR_CODE, error.getMessage()));
                    } else {
                        listener.onResponse(new HttpResult(Passport_REQUEST_ERROR_CODE, error.getMessage()));
                    }
                }
            }
        });

        jsonRequest.setTag(tag);        //添加TAG
        VolleyHelper.getInstance(context).addToRequestQueue(jsonRequest);
    }


    /**
     * 请求验证码
     */
    public static void requestVcode(final Context context,
                                    String url,
                                    final String tag,
                                    @Nullable final OnResponseListener listener) {

        // SimpleNetworkRequest hands back the raw NetworkResponse, so the body is chosen by
        // Content-Type here instead of being parsed as JSON.
        SimpleNetworkRequest request = new SimpleNetworkRequest(Request.Method.GET, url, null,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        if (response == null) {
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, Result is null.");
                        } else if (listener != null) {
                            // Header lookup uses the exact key "Content-Type" from the response
                            // header map.
                            String contentType = response.headers.get("Content-Type");
                            // A JPEG body is passed on as raw bytes for the caller to decode; an
                            // HTML body is decoded as UTF-8 text; any other content type gets no
                            // listener call at all.
                            if (contentType.contains("image/jpeg")) {       //直接获取Bitmap
                                listener.onResponse(new HttpResult(HttpResult.CODE_VCODE_BITMAP, response.data));
                            } else if (contentType.contains("text/html")) {     //解析获得文本
                                try {
                                    listener.onResponse(new HttpResult(HttpResult.CODE_VCODE_TEXT, new String(response.data, "UTF8")));
                                } catch (UnsupportedEncodingException e) {
                                    // Reached only if the platform lacks UTF-8, and then the
                                    // listener is not called.
                                    e.printStackTrace();
                                }
                            }
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + response.data.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + error.toString());
                    // 网络请求不成功的回调
                    if (isNetworkProblem(error)) {
                        listener.onResponse(new HttpResult(Passport_NETWORK_ERROR_CODE, error.getMessage()));
                    } else {
                        listener.onResponse(new HttpResult(Passport_REQUEST_ERROR_CODE, error.getMessage()));
                    }
                }
            }
        });

        request.setTag(tag);        //添加TAG
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }


    /**
     * 获取Cookie专用的请求
     */
    public static void postWithCookie(final Context context,
                                      String url,
                                      final String tag,
                                      @Nullable final OnResponseListener listener) {

        // CookieRequest is built from the URL alone; the stored cookie is attached further down,
        // before queueing.
        CookieRequest request = new CookieRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, Result is null.");
                        } else if (listener != null) {
                            // 返回内容含有Cookie，不写入日志
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse");
                            try {
                                // Saves the reply's "Cookie" field for the next postWithCookie
                                // call; if the field is missing, getString throws, the trace is
                                // printed, and the listener is still called with the full reply.
                                LocalSharedPrefInfo.setLocalCookie(context, response.getString("Cookie"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.onResponse(new HttpResult(response));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + error.toString());
                    // 网络请求不成功的回调
                    if (isNetworkProblem(error)) {
                        listener.onResponse(new HttpResult(Passport_NETWORK_ERROR_CODE, error.getMessage()));
                    } else {
                        listener.onResponse(new HttpResult(Passport_REQUEST_ERROR_CODE, error.getMessage()));
                    }

                }
            }
        });

        // The stored cookie is read when the request is built, so it is the value saved by an
        // earlier reply, not by this one.
        String localCookieStr = LocalSharedPrefInfo.getLocalCookie(context);
        // Only a stored cookie other than the empty string is attached; otherwise the request goes
        // out without one.
        if (!localCookieStr.equals("")) {
            request.setSendCookie(localCookieStr);
        }
        request.setTag(tag);        //添加TAG
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * 解析返回的JSONArray的方法
     */
    public static void startForJSONArray(final Context context, String url, final String tag, final OnResponseListener listener) {
        // GET that expects a JSON array; listener is not null-checked here, so it must be
        // non-null.
        JsonArrayRequest jarrRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response == null) {
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, Result is null.");
                        } else {
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + response.toString());
                            listener.onResponse(new HttpResult(response));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure, connection or otherwise, is reported with the code "-1"; this
                // method does not use the network and request error codes.
                L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + error.toString());
                // 网络请求不成功的回调
                listener.onResponse(new HttpResult("-1", error.getMessage()));
            }
        });

        jarrRequest.setTag(tag);        //添加TAG
        VolleyHelper.getInstance(context).addToRequestQueue(jarrRequest);
    }

    // 网络请求的POST发送方式，使用NameValue格式的键值对
    @SuppressWarnings("deprecation")
    public static HttpResult httpPost(String httpUrl, List<NameValuePair> params) {
        // Blocks the calling thread until the reply arrives; a fresh client is made for each call,
        // which is why the finally block shuts down its connection manager.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(httpUrl);
            // Sends an empty User-Agent header on this request.
            httppost.addHeader("User-Agent", "");

            // The form parameters are URL-encoded with the gb2312 charset.
            HttpEntity httpentity = new UrlEncodedFormEntity(params, "gb2312");
            httppost.setEntity(httpentity);

            HttpResponse response = httpclient.execute(httppost);

            // Only status 200 is parsed; any other status falls through to the null return.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(response.getEntity());
                JSONObject obj = new JSONObject(strResult);
                return new HttpResult(obj);
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            // Runs on every path, including after the return inside the try, so the per-call
            // client never keeps its connections open.
            httpclient.getConnectionManager().shutdown();
        }
        // Null means a non-200 status or any exception, including network failure and a body that
        // is not a JSON object, since every catch is empty; callers must null-check.
        return null;
    }

    /**
     * 停止（取消）该TAG的网络请求
     */
    public static void stop(Context context, String tag) {
        // Cancels every request in the shared queue whose tag equals this one; Volley does not
        // deliver the listener callbacks of requests it has cancelled.
        VolleyHelper.getInstance(context).getRequestQueue().cancelAll(tag);
    }

    /**
     * 通用的解析返回的JSONObject的方法,所有请求成功或失败都会通过 listener 提供结果字符串和表示是否成功的 boolean
     */
    public static void startWithoutHttpResult(final Context context, String url, final String tag, @Nullable final OnResponseListenerWithoutHttpResult listener) {

        // Same GET and JSON parsing as start, but the listener gets the JSON text and a boolean
        // instead of an HttpResult.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, Result is null.");
                        } else if (listener != null) {
                            L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + response.toString());
                            listener.onResponse(response.toString(), true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + error.toString());
                    // 网络请求不成功的回调
                    if (isNetworkProblem(error)) {
                        // Both branches pass error.toString() with false, so callers see
                        // connection and other failures the same way apart from the error text.
                        listener.onResponse(error.toString(), false);
                    } else {
                        listener.onResponse(error.toString(), false);
                    }
                }
            }
        });

        jsonRequest.setTag(tag);        //添加TAG
        VolleyHelper.getInstance(context).addToRequestQueue(jsonRequest);
    }

    /**
     * Gets a JSONObject for success and failure alike; failures arrive as an object holding the
     * error message under "msg".
     */
    public static interface OnResponseJSONListener {
        void onResponse(JSONObject response);
    }

    public static void startForJSON(final Context context, String url, final String tag, final OnResponseJSONListener listener) {
        // Wraps any failure as a JSONObject so the listener needs no separate error method;
        // listener is not null-checked, so it must be non-null.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + error.toString());
                JSONObject json = new JSONObject();
                try {
                    // If the error has no message, putting a null value leaves "msg" absent, so
                    // the listener gets an empty object.
                    json.put("msg", error.getMessage());
                } catch (JSONException ex) {

                }
                listener.onResponse(json);
            }
        };
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, Result is null.");
                } else {
                    L.i(TAG, "[Passport][HTTP][Volley][" + tag + "] onResponse, " + response.toString());
                    listener.onResponse(response);
                }
            }
        };

        // GET with no body, parsed by IPLJsonRequest's own parseNetworkResponse.
        IPLJsonRequest jsonRequest = new IPLJsonRequest(url, responseListener, errorListener);
        jsonRequest.setTag(tag);        //添加TAG
        VolleyHelper.getInstance(context).addToRequestQueue(jsonRequest);
    }

    /**
     * JsonRequest that posts an optional JSON array as its body text and parses the reply as a
     * JSONObject, honouring the charset named in the response headers.
     */
    public static class IPLJsonRequest extends JsonRequest<JSONObject> {
        public IPLJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // The cast picks the JsonRequest constructor that takes the body as a String, here
            // none.
            super(Method.GET, url, (String) null, listener, errorListener);
        }

        /**
         * The body is the array's JSON text, or no body when the array is null.
         */
        public IPLJsonRequest(int method, String url, JSONArray jsonRequest,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                    errorListener);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            Response<JSONObject> result = null;
            try {
                // Decodes with the charset from the Content-Type header, falling back to UTF-8
                // when the header names none.
                String jsonString =
                        new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                // Cache headers are parsed alongside the JSON so Volley can cache the reply under
                // the server's rules.
                result = Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // A charset the platform does not know becomes a ParseError, which Volley sends to
                // the error listener.
                result = Response.error(new ParseError(e));
            } catch (JSONException je) {
                // A body that is not a JSON object also becomes a ParseError; through startForJSON
                // the caller then gets an object holding its message under "msg".
                result = Response.error(new ParseError(je));
            }
            return result;
        }
    }

}
