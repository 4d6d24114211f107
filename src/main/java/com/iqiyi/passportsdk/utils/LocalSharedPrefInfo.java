/*
 * Delegates the locally stored cookie to PrefUtils, so values set here are also recorded for
 * PrefUtils.clean.
 */
package com.iqiyi.passportsdk.utils;

import android.content.Context;

import com.iqiyi.passportsdk.prefs.PrefUtils;

public class LocalSharedPrefInfo {

    public static String getLocalCookie(Context context) {
        return PrefUtils.getLocalCookie(context);
    }

    public static void setLocalCookie(Context context, String data) {
        PrefUtils.setLocalCookie(context, data);
    }

}
