/*
 * Hands out a new request builder per call and one lazily made OkHttpClient, which every
 * RequestCall shares.
 */
package com.iqiyi.vr.assistant.http;

import com.iqiyi.vr.assistant.http.builder.GetBuilder;
import com.iqiyi.vr.assistant.http.builder.PostBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry of the app's HTTP requests: OkHttpHelper.post().url(u).params(p).build().execute(cb).
 */
public class OkHttpHelper {
    private static OkHttpClient client;

    public static PostBuilder post() {
        return new PostBuilder();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /**
     * synchronized so two first callers on different threads cannot each create a client.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
