/*
 * Builder contract for setting a whole parameter map or adding one key-value pair.
 */
package com.iqiyi.vr.assistant.http.builder;

import java.util.Map;

public interface HasParamsable {
    public abstract OkHttpRequestBuilder params(Map<String, String> params);

    public abstract OkHttpRequestBuilder addParams(String key, String val);

}
