/*
 * Base for fluent request builders: T is the concrete subclass, so url() returns it by an
 * unchecked cast for chaining, and build() makes the RequestCall.
 */
package com.iqiyi.vr.assistant.http.builder;

import com.iqiyi.vr.assistant.http.request.RequestCall;

import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder>
{
    protected String url;
    protected Map<String, String> params;
    public T url(String url) {
        this.url = url;
        return (T)this;
    }
    public abstract RequestCall build();


}
