/*
 * Thin wrappers over android.util.Log that prefix each message with the calling thread's name and
 * write only while the enableLog flag is true.
 */
package com.iqiyi.vr.assistant.util;

import android.util.Log;

public class LogUtils {
    /**
     * This is set to false and nothing in this class changes it, so every method here returns
     * without logging.
     */
    private static boolean enableLog = false;

    public static void logD(Class clss, String msg) {
        if (enableLog) {
            Log.d(clss.getSimpleName(), "[ " + Thread.currentThread().getName() + " ] " + msg);
        }
    }

    public static void logE(Class clss, String msg) {
        if (enableLog) {
            Log.e(clss.getSimpleName(), "[ " + Thread.currentThread().getName() + " ] " + msg);
        }
    }

    public static void logD(String tag,String msg) {
        if (enableLog) {
            Log.d(tag, "[ " + Thread.currentThread().getName() + " ] " + msg);
        }
    }

    public static void logE(String tag,String msg) {
        if (enableLog) {
            Log.e(tag, "[ " + Thread.currentThread().getName() + " ] " + msg);
        }
    }
}
