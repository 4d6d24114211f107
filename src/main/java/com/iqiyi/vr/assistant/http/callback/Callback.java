package com.iqiyi.vr.assistant.http.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of a RequestCall: parseNetworkResponse runs on a worker thread, onResponse and onError
 * on the main thread.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onResponse(T response);

    /**
     * Only printed unless overridden.
     */
    public void onError(Call call, Exception e) {
        e.printStackTrace();
    }
}
