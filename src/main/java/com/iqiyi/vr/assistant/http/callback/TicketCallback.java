package com.iqiyi.vr.assistant.http.callback;

import okhttp3.Response;

/**
 * The whole response body as text.
 */
public abstract class TicketCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
