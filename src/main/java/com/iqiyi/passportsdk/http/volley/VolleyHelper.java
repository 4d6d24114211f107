/*
 * Lazily created singleton holding one Volley RequestQueue; later getInstance calls ignore the
 * context they pass.
 */
package com.iqiyi.passportsdk.http.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one request queue of the SDK, made on first use with the application context.
 */
public class VolleyHelper {
    private static VolleyHelper instance;

    private final RequestQueue mRequestQueue;

    private VolleyHelper(Context context) {
        // The application context ties the queue to the app rather than to whichever activity
        // called first.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized so two threads calling first cannot build two queues.
     */
    public static synchronized VolleyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyHelper(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
