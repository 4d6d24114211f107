/*
 * Sends log output through android.util.Log under the single tag VRPassport, with the caller's tag
 * in brackets at the start of the message. A static debugOn switch, on by default, silences every
 * logging method once disableDebug is called.
 */
package com.iqiyi.passportsdk.utils;

import android.util.Log;

/** 日志统一管理类 */
public class L {

    private static boolean debugOn = true;

    private static final String TAG = "VRPassport";

    public static void enableDebug() {
        debugOn = true;
    }

    public static void disableDebug() {
        debugOn = false;
    }

    public static void d(String msg) {
        if (debugOn) {
            // The one-argument forms write empty brackets, so d("x") logs "[]x" and e("x") logs
            // "[]x" at error level.
            Log.d(TAG, "[]" + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debugOn) {
            Log.d(TAG, "[" + tag + "]" + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debugOn) {
            Log.i(TAG, "[" + tag + "]" + msg);
        }
    }

    public static void e(String msg) {
        if (debugOn) {
            Log.e(TAG, "[]" + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debugOn) {
            Log.e(TAG, "[" + tag + "]" + msg);
        }
    }
}
