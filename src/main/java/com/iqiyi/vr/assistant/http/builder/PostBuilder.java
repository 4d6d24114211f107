/*
 * params replaces the whole map, while addParams grows one that is created in insertion order on
 * first use. build copies the entries into a form body in the map's iteration order.
 */
package com.iqiyi.vr.assistant.http.builder;

import com.iqiyi.vr.assistant.http.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * A POST with the params as a url-encoded form.
 */
public class PostBuilder extends OkHttpRequestBuilder<PostBuilder> implements HasParamsable {

    @Override
    public PostBuilder params(Map<String, String> params) {
        // Keeps the caller's map itself, so a later addParams writes into that map.
        this.params = params;
        return this;
    }

    @Override
    public PostBuilder addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        FormBody.Builder body = new FormBody.Builder();
        // With no params, the POST is still sent, with an empty form body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return new RequestCall(new Request.Builder().url(url).post(body.build()).build());
    }
}
