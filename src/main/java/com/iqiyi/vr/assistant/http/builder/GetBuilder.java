/*
 * Builds a plain GET of url, with no body, wrapped in a RequestCall.
 */
package com.iqiyi.vr.assistant.http.builder;

import com.iqiyi.vr.assistant.http.request.RequestCall;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).build());
    }
}
