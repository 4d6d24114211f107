/*
 * Turns request parameters into a query string appended to a URL or into a JSON body, and encodes
 * a user id as a Base32 token. The two appendParams overloads apply the same steps to a Bundle and
 * to a Map. URLEncodedUtils percent-encodes each pair in UTF-8, with a space becoming "+", and
 * joins the pairs with "&". appendParamsPost adds fixed client_type and client_version fields to
 * the JSON.
 */
package com.iqiyi.passportsdk.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    private static final String PARAM_KEY_TYPE = "client_type";
    private static final String PARAM_KEY_VERSION = "client_version";
    private static final String PARAM_KEY_ENV = "device_env";
    private static final String PARAM_KEY_FINGER = "device_finger";

    private static final Integer PARAM_VALUE_TYPE = 1;
    private static final long PARAM_VALUE_VERSION = 1;

    /**
     * 将bundle中的参数拼装到url后面
     */
    public static String appendParams(String url, @NonNull Bundle param) {
        if (!param.isEmpty() && !url.endsWith("?")) {
            url += "?";
        }

        if (param.isEmpty()) {
            url += "?";
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String key : param.keySet()) {
            // Bundle.getString returns null for any value that is not a String. Pair order follows
            // the bundle's key set, which is unordered.
            params.add(new BasicNameValuePair(key, param.getString(key)));
        }
        url += URLEncodedUtils.format(params, "UTF-8");
        return url;
    }

    /**
     * 将map中的参数拼装到url后面
     */
    public static String appendParams(String url, @NonNull Map<String, String> param) {
        if (!param.isEmpty() && !url.endsWith("?")) {
            url += "?";
        }

        if (param.isEmpty()) {
            url += "?";
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String key : param.keySet()) {
            params.add(new BasicNameValuePair(key, param.get(key)));
        }
        url += URLEncodedUtils.format(params, "UTF-8");
        return url;
    }

    /**
     * Copies every bundle entry into a JSONObject, then sets client_type and client_version to 1,
     * replacing any bundle entries with those keys. For example, {a="x"} yields
     * {"a":"x","client_type":1,"client_version":1}. context is not read. On a JSONException the
     * result stays "".
     */
    public static String appendParamsPost(Context context, @NonNull Bundle param) {
        String json = "";
        //参数拼装
        JSONObject paramJson;
        try {
            paramJson = new JSONObject();
            for (String key : param.keySet()) {
                paramJson.put(key, param.get(key));
            }
            paramJson.put(PARAM_KEY_TYPE, PARAM_VALUE_TYPE);
            paramJson.put(PARAM_KEY_VERSION, PARAM_VALUE_VERSION);
            json = paramJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 将userid编码为uid
     */
    public static String encodeUid(long userid) {
        // Joins the id, the current time in milliseconds and a random number from 0 to 1000 with
        // underscores, such as "42_<millis>_7". The default-charset bytes of that string are then
        // Base32-encoded, so the same id encodes differently on each call.
        Random random = new Random();
        int ran = random.nextInt(1001);
        String data = userid + "_" + System.currentTimeMillis() + "_" + ran;
        return Base32String.encode(data.getBytes());
    }
}
