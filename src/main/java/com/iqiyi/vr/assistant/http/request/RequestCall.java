package com.iqiyi.vr.assistant.http.request;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.vr.assistant.http.OkHttpHelper;
import com.iqiyi.vr.assistant.http.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a request off the main thread. The response is parsed there, then onResponse, or onError
 * for a failed call, a status other than 2xx or a parse exception, runs on the main thread.
 */
public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        OkHttpHelper.getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + request.url());
                    }
                    final T result = callback.parseNetworkResponse(response);
                    handler.post(() -> callback.onResponse(result));
                } catch (final Exception e) {
                    handler.post(() -> callback.onError(call, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
